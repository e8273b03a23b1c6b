// Stand-in for Minecraft's class_5219 (SaveProperties).
package net.minecraft;

public interface class_5219 {
    String method_150();
}
