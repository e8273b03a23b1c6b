// Stand-in for Minecraft's class_12249 (RenderLayers): the lines layer and the layer that boxes and quads are filled in.
package net.minecraft;

public class class_12249 {
    private static final class_1921 LINES = new class_1921("lines");
    private static final class_1921 FILLED = new class_1921("filled");

    public static class_1921 method_76015() {
        return LINES;
    }

    public static class_1921 method_76023() {
        return FILLED;
    }
}
