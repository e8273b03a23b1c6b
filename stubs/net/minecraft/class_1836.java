// Stand-in for Minecraft's class_1836 (TooltipType), the third argument of ItemTooltipCallback.
package net.minecraft;

public interface class_1836 {
}
