// Stand-in for Minecraft's class_640 (PlayerListEntry): a profile name, latency and game mode the host sets.
package net.minecraft;

public class class_640 {
    public final String profileName;
    public int latency;
    public class_1934 gameMode = class_1934.field_9215;

    public class_640(String profileName) {
        this.profileName = profileName;
    }

    public int method_2959() { return latency; }
}
