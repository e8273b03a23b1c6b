// Stand-in for Minecraft's class_2583 (Style): only the colour (RGB, null when unset) that formatting gives a text.
package net.minecraft;

public record class_2583(Integer color) {
    public static final class_2583 field_24360 = new class_2583(null);

    public class_2583 withFormatting(class_124 formatting) {
        return new class_2583(formatting.method_532());
    }

    public class_2583 withParent(class_2583 parent) {
        return color != null ? this : parent;
    }
}
