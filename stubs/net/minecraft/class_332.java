// Stand-in for Minecraft's class_332 (DrawContext): nothing renders; every draw call is recorded in `drawn` for the caller to read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

public class class_332 {
    /** One draw call: kind is text, fill, sprite, texture, item, item_overlay, tooltip, scissor or scissor_off. */
    public record Drawn(String kind, String text, int x1, int y1, int x2, int y2, int color, class_2960 texture,
            Matrix3x2f pose) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final class_310 client;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(class_310 client) {
        this.client = client;
    }

    private void record(String kind, String text, int x1, int y1, int x2, int y2, int color, class_2960 texture) {
        drawn.add(new Drawn(kind, text, x1, y1, x2, y2, color, texture, new Matrix3x2f(matrices)));
    }

    private void text(class_327 textRenderer, String text, int x, int y, int color) {
        record("text", text, x, y, x + textRenderer.method_1727(text), y + textRenderer.field_2000, color, null);
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null);
    }

    public void method_51738(int x1, int x2, int y, int color) {
        method_25294(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void method_51742(int x, int y1, int y2, int color) {
        method_25294(x, Math.min(y1, y2) + 1, x + 1, Math.max(y1, y2), color);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        text(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25300(textRenderer, text.getString(), centerX, y, color);
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        text(textRenderer, text, x, y, color);
    }

    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        text(textRenderer, text.getString(), x, y, color);
    }

    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        text(textRenderer, class_327.string(text), x, y, color);
    }

    public void method_65179(class_327 textRenderer, class_5348 text, int x, int y, int width, int color) {
        for (class_5481 line : textRenderer.method_1728(text, width)) {
            method_35720(textRenderer, line, x, y, color);
            y += textRenderer.field_2000;
        }
    }

    /**
     * This stub records the tooltip at the given point with the text's own width, whereas
     * Minecraft places the box 12 px right of and 12 px above that point, with padding and a
     * frame.
     */
    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        String string = text.getString();
        record("tooltip", string, x, y, x + textRenderer.method_1727(string), y + textRenderer.field_2000, -1, null);
    }

    /**
     * This stub records each call as given with no stack, whereas Minecraft intersects a nested
     * area with the one already open, and disabling returns to it.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
        record("scissor", null, x1, y1, x2, y2, 0, null);
    }

    public void method_44380() {
        record("scissor_off", null, 0, 0, 0, 0, 0, null);
    }

    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        record("sprite", null, x, y, x + width, y + height, -1, sprite);
    }

    public void method_71501(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height, float alpha) {
        record("sprite", null, x, y, x + width, y + height, Math.round(alpha * 255.0F) << 24 | 0xFFFFFF, sprite);
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width,
            int height, int textureWidth, int textureHeight) {
        record("texture", null, x, y, x + width, y + height, -1, texture);
    }

    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width,
            int height, int textureWidth, int textureHeight, int color) {
        record("texture", null, x, y, x + width, y + height, color, texture);
    }

    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width,
            int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        record("texture", null, x, y, x + width, y + height, -1, texture);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) {
            return;
        }
        record("item", stack.method_7964().getString(), x, y, x + 16, y + 16, -1, null);
    }

    public void method_51428(class_1799 stack, int x, int y, int seed) {
        method_51427(stack, x, y);
    }

    /**
     * This stub records only the count, leaving out the durability bar for damaged stacks and the
     * cooldown shade that Minecraft draws.
     */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        if (!stack.method_7960() && stack.method_7947() != 1) {
            record("item_overlay", String.valueOf(stack.method_7947()), x, y, x + 16, y + 16, -1, null);
        }
    }
}
