// Stand-in for Minecraft's class_11910 (MouseInput): a mouse button and its modifiers.
package net.minecraft;

public record class_11910(int comp_4801, int comp_4802) {
}
