// Stand-in for Minecraft's class_5632 (TooltipData): marker for data an item tooltip carries.
package net.minecraft;

public interface class_5632 {
}
