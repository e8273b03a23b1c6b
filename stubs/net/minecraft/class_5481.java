// Stand-in for Minecraft's class_5481 (OrderedText): hands each code point with its style to a visitor.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    class_5481 field_26385 = visitor -> true;

    boolean accept(class_5224 visitor);
}
