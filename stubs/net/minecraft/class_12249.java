// Stand-in for Minecraft's class_12249 (RenderLayers): the lines and debug quads layers.
package net.minecraft;

public class class_12249 {
    private static final class_1921 LINES = new class_1921("lines");
    private static final class_1921 DEBUG_QUADS = new class_1921("debug_quads");

    public static class_1921 method_76015() {
        return LINES;
    }

    public static class_1921 method_76022() {
        return DEBUG_QUADS;
    }
}
