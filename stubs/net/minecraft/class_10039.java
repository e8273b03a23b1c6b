// Stand-in for Minecraft's class_10039 (ItemEntityRenderState): adds the dropped item's bobbing offset.
package net.minecraft;

public class class_10039 extends class_10428 {
    public float field_53435;
}
