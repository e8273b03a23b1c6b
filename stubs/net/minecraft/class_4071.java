// Stand-in for Minecraft's class_4071 (Overlay): a loading overlay; the mod only checks for one.
package net.minecraft;

public abstract class class_4071 {
}
