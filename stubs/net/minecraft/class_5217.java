// Stand-in for Minecraft's class_5217 (WorldProperties).
package net.minecraft;

public interface class_5217 {
    boolean method_152();
}
