// Stand-in for Minecraft's class_265 (VoxelShape): a shape made of one box.
package net.minecraft;

public class class_265 {
    final class_238 box;

    class_265(class_238 box) {
        this.box = box;
    }
}
