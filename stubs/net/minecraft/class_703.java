// Stand-in for Minecraft's class_703 (Particle): which effect, and where.
package net.minecraft;

public class class_703 {
    public final class_2394 effect;
    public final double x;
    public final double y;
    public final double z;

    public class_703(class_2394 effect, double x, double y, double z) {
        this.effect = effect;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
