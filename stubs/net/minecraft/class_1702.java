// Stand-in for Minecraft's class_1702 (HungerManager): food level and saturation the host sets.
package net.minecraft;

public class class_1702 {
    public int foodLevel = 20;
    public float saturationLevel = 5.0F;

    public int method_7586() { return foodLevel; }
    public float method_7589() { return saturationLevel; }
}
