// Stand-in for Minecraft's class_5224 (CharacterVisitor): receives one styled code point; false stops the visit.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    boolean accept(int index, class_2583 style, int codePoint);
}
