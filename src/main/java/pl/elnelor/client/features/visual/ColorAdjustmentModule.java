/*
 * Draws full-screen translucent colour layers on the HUD to imitate brightness, contrast and
 * saturation changes. Settings are read from the supplied module config each frame, so changes
 * apply without re-registering. initializeRenderer must be called once to hook the HUD callback.
 * After that, each frame checks the guards and then calls renderFilter, which stacks the contrast,
 * saturation and brightness overlays in that order. preview formats the same three values as
 * percentages.
 */
package pl.elnelor.client.features.visual;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class ColorAdjustmentModule implements ClientModule {
    /**
     * Shared with the config manager, whose save() persists changes made through setEnabled.
     */
    private final ElneLorConfig.ModuleConfig config;

    public ColorAdjustmentModule(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    @Override public String id() { return "color_adjustments"; }
    @Override public class_2561 displayName() { return class_2561.method_43471("elnelor.module.color_adjustments"); }
    @Override public class_2561 description() { return class_2561.method_43471("elnelor.module.color_adjustments.desc"); }
    @Override public ModuleCategory category() { return ModuleCategory.VISUAL; }
    @Override public boolean isEnabled() { return config.isEnabled(); }

    @Override
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        ElneLorConfigManager.getInstance().save();
    }

    public void initializeRenderer() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            if (!isEnabled()) return;
            if (client.field_1724 == null) return;
            if (client.field_1690.field_1842) return;
            // With an open screen, the overlay is skipped unless showOnlyInGame is set false; it
            // defaults to true.
            if (client.field_1755 != null && config.toggle("showOnlyInGame", true)) return;
            renderFilter(context, client.method_22683().method_4486(), client.method_22683().method_4502());
        });
    }

    /**
     * For example, brightness 0.25, contrast 1.0 and saturation 1.0 give "B 25% C 100% S 100%".
     */
    public String preview() {
        float brightness = brightness();
        float contrast = contrast();
        float saturation = saturation();
        return "B %.0f%% C %.0f%% S %.0f%%".formatted(brightness * 100f, contrast * 100f, saturation * 100f);
    }

    private void renderFilter(class_332 context, int width, int height) {
        float brightness = brightness();
        float contrast = contrast();
        float saturation = saturation();

        // The 0.99–1.01 band draws nothing, so near-neutral values add no overlay; contrast 1.5
        // gives alpha round(27.5)=28 black, then 28/4=7 white.
        if (contrast > 1.01f) {
            int alpha = Math.round((contrast - 1f) * 55f);
            context.method_25294(0, 0, width, height, argb(alpha, 0, 0, 0));
            context.method_25294(0, 0, width, height, argb(alpha / 4, 255, 255, 255));
        } else if (contrast < 0.99f) {
            // Contrast 0.5 gives a grey layer with alpha 35.
            int alpha = Math.round((1f - contrast) * 70f);
            context.method_25294(0, 0, width, height, argb(alpha, 128, 128, 128));
        }

        if (saturation < 0.99f) {
            // Only desaturation is drawn; saturation 0 gives grey alpha 90, and values above 1 add
            // nothing.
            int alpha = Math.round((1f - saturation) * 90f);
            context.method_25294(0, 0, width, height, argb(alpha, 128, 128, 128));
        }

        // Drawn last so it sits on top; brightness 0.5 gives white alpha round(42.5)=43, and -0.5
        // gives black alpha 90.
        if (brightness > 0.01f) {
            context.method_25294(0, 0, width, height, argb(Math.round(brightness * 85f), 255, 255, 255));
        } else if (brightness < -0.01f) {
            context.method_25294(0, 0, width, height, argb(Math.round((-brightness) * 180f), 0, 0, 0));
        }
    }

    private float brightness() { return config.number("brightness", 0.0f, -0.5f, 0.5f); }
    private float contrast() { return config.number("contrast", 1.0f, 0.5f, 1.5f); }
    private float saturation() { return config.number("saturation", 1.0f, 0.0f, 2.0f); }

    /**
     * Each channel is clamped to 0–255 before shifting so an out-of-range value cannot spill into
     * a neighbouring byte; alpha 28 with black packs to 0x1C000000.
     */
    private static int argb(int alpha, int red, int green, int blue) {
        return (Math.clamp(alpha, 0, 255) << 24)
                | (Math.clamp(red, 0, 255) << 16)
                | (Math.clamp(green, 0, 255) << 8)
                | Math.clamp(blue, 0, 255);
    }
}
