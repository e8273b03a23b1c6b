// Stand-in for Minecraft's class_2480 (ShulkerBoxBlock).
package net.minecraft;

public class class_2480 extends class_2248 {
}
