// Stand-in for Minecraft's class_742 (AbstractClientPlayerEntity): a player in a client world.
package net.minecraft;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world) {
        super(world);
    }
}
