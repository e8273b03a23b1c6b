// Stand-in for Minecraft's class_10428 (ItemStackEntityRenderState): the render state of an entity drawn as an item stack.
package net.minecraft;

public class class_10428 extends class_10017 {
}
