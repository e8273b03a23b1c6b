// Stand-in for Minecraft's class_2535 (ClientConnection): packet rates the host sets.
package net.minecraft;

public class class_2535 {
    public float averagePacketsReceived;
    public float averagePacketsSent;

    public float method_10762() { return averagePacketsReceived; }
    public float method_10745() { return averagePacketsSent; }
}
