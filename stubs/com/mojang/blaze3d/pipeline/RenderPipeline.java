// Stand-in for blaze3d's com.mojang.blaze3d.pipeline.RenderPipeline: a named pipeline, nothing more.
package com.mojang.blaze3d.pipeline;

import net.minecraft.class_2960;

public class RenderPipeline {
    private final class_2960 location;

    public RenderPipeline(class_2960 location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
