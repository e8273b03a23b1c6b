// Stand-in for Minecraft's class_259 (VoxelShapes): makes a one-box shape.
package net.minecraft;

public class class_259 {
    public static class_265 method_1078(class_238 box) {
        return new class_265(box);
    }
}
