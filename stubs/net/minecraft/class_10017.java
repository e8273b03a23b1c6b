// Stand-in for Minecraft's class_10017 (EntityRenderState): the entity's age in ticks.
package net.minecraft;

public class class_10017 {
    public float field_53328;
}
