/*
 * Draws a coloured outline, and optionally a translucent fill, around the targeted block while the
 * module is enabled. A render callback registered once builds a camera-relative box around the
 * block, then draws fill quads and outline lines whose alpha comes from the settings and an
 * optional pulse. The getters read the config every frame, so changes apply immediately.
 */
package pl.elnelor.client.features.visual;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12249;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9974;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.module.ConfigBackedModule;
import pl.elnelor.client.module.ModuleCategory;

public final class BlockOverlayModule extends ConfigBackedModule {
    // The four corners of each face of a box; bit 4 picks max x, bit 2 max y, bit 1 max z.
    private static final int[] FACE_CORNERS = {0, 4, 5, 1, 2, 3, 7, 6, 0, 2, 6, 4, 1, 5, 7, 3, 0, 1, 3, 2, 4, 6, 7, 5};

    private final ElneLorConfig.ModuleConfig config;

    public BlockOverlayModule(ElneLorConfig.ModuleConfig config) {
        super("block_overlay", "elnelor.module.block_overlay", ModuleCategory.VISUAL, config);
        this.config = config;
    }

    @Override
    public void onInitializeClient() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register((WorldRenderContext context) -> {
            if (!isEnabled()) return;

            class_310 client = class_310.method_1551();
            if (client.field_1687 == null || client.field_1724 == null) return;
            // Requires a class_3965 crosshair result of type field_1332; anything else skips the
            // frame.
            if (!(client.field_1765 instanceof class_3965 hit) || hit.method_17783() != class_239.class_240.field_1332) return;

            class_4597 consumers = context.consumers();
            if (consumers == null) return;

            class_243 camera = client.field_1773.method_19418().method_71156();
            class_2338 pos = hit.method_17777();
            // The box grows by 0.002 on every side so its faces sit just outside the block's
            // faces, then shifts by minus the camera position. For example, block x = 10 with
            // camera x = 10.5 gives minX = -0.502.
            class_238 box = new class_238(
                    pos.method_10263() - 0.002D, pos.method_10264() - 0.002D, pos.method_10260() - 0.002D,
                    pos.method_10263() + 1.002D, pos.method_10264() + 1.002D, pos.method_10260() + 1.002D
            ).method_989(-camera.field_1352, -camera.field_1351, -camera.field_1350);
            // The sine keeps the factor between 0.5 and 1.0, repeating every 2π × 200 ≈ 1257 ms;
            // with pulse off the factor is 1.
            float pulse = pulseEffect() ? 0.75f + (float) Math.sin(System.currentTimeMillis() / 200.0) * 0.25f : 1.0f;
            // The configured alpha byte is dropped; alpha comes from the alpha or fillAlpha
            // setting times the pulse.
            int rgb = color() & 0xFFFFFF;

            if (showFill()) {
                drawFill(context.matrices(), consumers.method_73477(class_12249.method_76023()), box, withAlpha(rgb, fillAlpha() * pulse));
            }

            class_4588 consumer = consumers.method_73477(class_12249.method_76015());
            float lineWidth = lineWidth();
            consumer.method_75298(lineWidth);
            class_9974.method_62296(context.matrices(), consumer, class_259.method_1078(box), 0.0D, 0.0D, 0.0D, withAlpha(rgb, alpha() * pulse), lineWidth);
        });
    }

    private static void drawFill(class_4587 matrices, class_4588 consumer, class_238 box, int color) {
        Matrix4f matrix = matrices.method_23760().method_23761();
        // There are 24 entries, four corners per face. For example, the first face is 0, 4, 5, 1,
        // all with bit 2 clear, so it is the minimum-y face.
        for (int corner : FACE_CORNERS) {
            Vector3f position = matrix.transformPosition(new Vector3f(
                    (float) ((corner & 4) != 0 ? box.field_1320 : box.field_1323),
                    (float) ((corner & 2) != 0 ? box.field_1325 : box.field_1322),
                    (float) ((corner & 1) != 0 ? box.field_1324 : box.field_1321)));
            consumer.method_22912(position.x, position.y, position.z).method_39415(color);
        }
    }

    private static int withAlpha(int rgb, float alpha) {
        // For example, alpha 0.75 gives round(191.25) = 191 = 0xBF, so the default rgb 0x3A9BFF
        // becomes 0xBF3A9BFF. Alpha outside 0 to 1 is clamped first.
        return Math.round(Math.clamp(alpha, 0.0f, 1.0f) * 255.0f) << 24 | rgb;
    }

    public int color() { return parseColor(config.choice("color", "FF3A9BFF"), 0xFF3A9BFF); }
    public float alpha() { return config.number("alpha", 0.75f, 0.10f, 1.00f); }
    public float lineWidth() { return config.number("lineWidth", 1.0f, 1.0f, 4.0f); }
    public boolean showFill() { return config.toggle("showFill", false); }
    public float fillAlpha() { return config.number("fillAlpha", 0.12f, 0.0f, 0.5f); }
    public boolean pulseEffect() { return config.toggle("pulseEffect", false); }

    private static int parseColor(String value, int fallback) {
        try {
            // The value is parsed as a long so that 8-digit ARGB above Integer.MAX_VALUE, such as
            // FF3A9BFF, still fits; the cast keeps the low 32 bits. Empty or non-hex text gives
            // the fallback.
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
