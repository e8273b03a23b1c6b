/*
 * Lists named crosshair presets with default color, scale, thickness, gap, length and dot and
 * circle flags, and cycles through them in declaration order.
 */
package pl.elnelor.client.config;

public enum CrosshairPreset {
    CLASSIC_CROSS("Classic Cross", 0xFFFFFFFF, 1.0F, 1.0F, 4, 7, true, false),
    DOT("Dot", 0xFFFFFFFF, 1.0F, 2.0F, 0, 0, true, false),
    CIRCLE("Circle", 0xFFFFFFFF, 1.0F, 1.0F, 4, 5, false, true),
    PVP_CROSS("PvP Cross", 0xFFFFD447, 1.1F, 1.0F, 5, 6, true, false),
    MINIMAL("Minimal", 0xFFFFFFFF, 0.85F, 1.0F, 3, 5, false, false),
    SQUARE("Square", 0xFF3A9BFF, 1.0F, 1.0F, 4, 5, false, true),
    T_SHAPE("T Shape", 0xFFFFFFFF, 1.0F, 1.0F, 4, 7, false, false),
    CUSTOM("Custom", 0xFFFFFFFF, 1.0F, 1.0F, 4, 7, true, false);

    private final String label;
    private final int color;
    private final float scale;
    private final float thickness;
    private final int gap;
    private final int length;
    private final boolean dot;
    private final boolean circle;

    /**
     * Arguments follow the field order: label, color, scale, thickness, gap, length, dot, circle.
     * For example, PVP_CROSS has scale 1.1, thickness 1.0, gap 5, length 6, dot on and circle off.
     */
    CrosshairPreset(String label, int color, float scale, float thickness, int gap, int length, boolean dot, boolean circle) {
        this.label = label;
        this.color = color;
        this.scale = scale;
        this.thickness = thickness;
        this.gap = gap;
        this.length = length;
        this.dot = dot;
        this.circle = circle;
    }

    public String label() {
        return label;
    }

    public int color() {
        return color;
    }

    public float scale() {
        return scale;
    }

    public float thickness() {
        return thickness;
    }

    public int gap() {
        return gap;
    }

    public int length() {
        return length;
    }

    public boolean dot() {
        return dot;
    }

    public boolean circle() {
        return circle;
    }

    /**
     * The index wraps modulo the constant count, so CUSTOM goes back to CLASSIC_CROSS. Reordering
     * or adding constants changes the cycle.
     */
    public CrosshairPreset next() {
        CrosshairPreset[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
