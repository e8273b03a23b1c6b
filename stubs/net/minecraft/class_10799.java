// Stand-in for Minecraft's class_10799 (RenderPipelines): the GUI textured pipeline.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_10799 {
    public static final RenderPipeline field_56883 = new RenderPipeline(class_2960.method_60656("pipeline/gui_textured"));
}
