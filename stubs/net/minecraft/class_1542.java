// Stand-in for Minecraft's class_1542 (ItemEntity): a dropped stack at a position.
package net.minecraft;

public class class_1542 extends class_1297 {
    public class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(class_1299.field_6052, world);
        this.x = this.prevX = x;
        this.y = this.prevY = y;
        this.z = this.prevZ = z;
        this.stack = stack;
    }

    public class_1799 method_6983() { return stack; }
}
