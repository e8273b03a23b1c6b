// Stand-in for Minecraft's class_746 (ClientPlayerEntity): the local player with its network handler.
package net.minecraft;

public class class_746 extends class_742 {
    public class_634 field_3944;

    public class_746(class_638 world, class_634 networkHandler) {
        super(world);
        this.field_3944 = networkHandler;
    }
}
