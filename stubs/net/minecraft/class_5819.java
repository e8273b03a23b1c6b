// Stand-in for Minecraft's class_5819 (Random): passed through to the stack renderer; nothing draws from it.
package net.minecraft;

public class class_5819 {
}
