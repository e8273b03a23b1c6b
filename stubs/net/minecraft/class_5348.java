// Stand-in for Minecraft's class_5348 (StringVisitable): something that reads as a plain string.
package net.minecraft;

public interface class_5348 {
    String getString();
}
