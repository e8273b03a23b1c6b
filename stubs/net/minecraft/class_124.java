// Stand-in for Minecraft's class_124 (Formatting): the colour formattings in use, with the game's RGB values.
package net.minecraft;

public enum class_124 {
    field_1062(0x00AAAA), // DARK_AQUA
    field_1065(0xFFAA00), // GOLD
    field_1080(0xAAAAAA), // GRAY
    field_1078(0x5555FF), // BLUE
    field_1060(0x55FF55), // GREEN
    field_1075(0x55FFFF), // AQUA
    field_1061(0xFF5555), // RED
    field_1076(0xFF55FF), // LIGHT_PURPLE
    field_1054(0xFFFF55), // YELLOW
    field_1068(0xFFFFFF); // WHITE

    private final Integer colorValue;

    class_124(Integer colorValue) {
        this.colorValue = colorValue;
    }

    public Integer method_532() {
        return colorValue;
    }
}
