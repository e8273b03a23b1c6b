/*
 * Draws a configurable crosshair on the HUD and in a settings preview, reading every shape, color
 * and reaction setting from one crosshair config object. initializeRenderer registers a HUD
 * callback that centers the crosshair on the window and calls renderCrosshair; renderPreview takes
 * the same path with preview set, which skips the enabled check and entity reactions.
 * renderCrosshair derives color, alpha and pixel sizes, then drawShape lays out ring or square,
 * arm segments and dot through the fill helpers. setEnabled, applyPreset and resetDefaults change
 * the config and then persist it through the config manager singleton.
 */
package pl.elnelor.client.features.visual;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.config.CrosshairPreset;
import pl.elnelor.client.config.CrosshairReactionMode;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class CustomCrosshairModule implements ClientModule {
    /**
     * Mutated in place by every setter here and read on each frame, so a change shows on the next
     * render without rebuilding the module.
     */
    private final ElneLorConfig.CustomCrosshairConfig config;

    public CustomCrosshairModule(ElneLorConfig.CustomCrosshairConfig config) {
        this.config = config;
    }

    @Override public String id() { return "custom_crosshair"; }
    @Override public class_2561 displayName() { return class_2561.method_43471("elnelor.module.custom_crosshair"); }
    @Override public class_2561 description() { return class_2561.method_43471("elnelor.module.custom_crosshair.desc"); }
    @Override public ModuleCategory category() { return ModuleCategory.VISUAL; }
    @Override public boolean isEnabled() { return config.isEnabled(); }
    /**
     * Persists at once, so every toggle triggers a full save through the config manager.
     */
    @Override public void setEnabled(boolean enabled) { config.setEnabled(enabled); save(); }
    public ElneLorConfig.CustomCrosshairConfig config() { return config; }

    public void initializeRenderer() {
        // Call this once: each call registers another callback, and each callback would draw the
        // crosshair again every frame.
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            // Skips drawing when field_1724 is null, when the field_1842 option flag is set, or
            // when field_1755 holds a value; shouldHideVanillaCrosshair checks the same three
            // conditions.
            if (client.field_1724 == null || client.field_1690.field_1842 || client.field_1755 != null) return;
            // The x center uses (width - 1) / 2, so an even width such as 854 gives 426, the left
            // of the two middle pixels; the y center halves directly, so 480 gives 240.
            renderCrosshair(context, client, (client.method_22683().method_4486() - 1) / 2, client.method_22683().method_4502() / 2, false);
        });
    }

    /**
     * True only when the module and its hide option are on and the same client conditions that
     * gate the HUD callback hold, so the vanilla crosshair is hidden only while this one is being
     * drawn.
     */
    public boolean shouldHideVanillaCrosshair() {
        class_310 client = class_310.method_1551();
        return isEnabled()
                && config.isHideVanillaCrosshair()
                && client != null
                && client.field_1724 != null
                && client.field_1755 == null
                && !client.field_1690.field_1842;
    }

    public void renderPreview(class_332 context, class_310 client, int centerX, int centerY) {
        renderCrosshair(context, client, centerX, centerY, true);
    }

    /**
     * Copies the preset's numeric and toggle values, then sets the line and side flags: DOT turns
     * both lines off, T_SHAPE drops only the top arm, and every other preset enables all arms.
     * drawShape reads these flags only under CUSTOM, but they stay in the config for later
     * editing.
     */
    public void applyPreset(CrosshairPreset preset) {
        config.setPreset(preset);
        config.setColor(preset.color());
        config.setScale(preset.scale());
        config.setThickness(preset.thickness());
        config.setGap(preset.gap());
        config.setLength(preset.length());
        config.setDotEnabled(preset.dot());
        config.setCustomCircleEnabled(preset.circle());

        if (preset == CrosshairPreset.DOT) {
            config.setVerticalLineEnabled(false);
            config.setHorizontalLineEnabled(false);
        } else if (preset == CrosshairPreset.T_SHAPE) {
            config.setVerticalLineEnabled(true);
            config.setHorizontalLineEnabled(true);
            config.setTopEnabled(false);
            config.setBottomEnabled(true);
            config.setLeftEnabled(true);
            config.setRightEnabled(true);
        } else {
            config.setVerticalLineEnabled(true);
            config.setHorizontalLineEnabled(true);
            config.setTopEnabled(true);
            config.setBottomEnabled(true);
            config.setLeftEnabled(true);
            config.setRightEnabled(true);
        }

        save();
    }

    public void resetDefaults() {
        config.resetCrosshairDefaults();
        save();
    }

    public void save() {
        ElneLorConfigManager.getInstance().save();
    }

    /**
     * preview is true for the settings screen: it draws even while the module is disabled and
     * never reacts to a targeted entity.
     */
    private void renderCrosshair(class_332 context, class_310 client, int centerX, int centerY, boolean preview) {
        if (!preview && !isEnabled()) return;

        // A reaction applies only when its toggle is on, the mode is not OFF and the hit result in
        // field_1765 is a class_3966.
        boolean entityTarget = !preview
                && config.isEntityReactionEnabled()
                && config.getEntityReactionMode() != CrosshairReactionMode.OFF
                && client.field_1765 instanceof class_3966;

        // PULSE also swaps in the reaction color; SCALE_UP keeps the base color and only enlarges
        // the shape.
        int color = entityTarget && (config.getEntityReactionMode() == CrosshairReactionMode.COLOR_CHANGE
                || config.getEntityReactionMode() == CrosshairReactionMode.PULSE)
                ? config.getEntityReactionColor()
                : config.getColor();

        float pulse = 1.0f;
        if (entityTarget && config.getEntityReactionMode() == CrosshairReactionMode.PULSE) {
            // Oscillates between 0.64 and 1.00 with a period of about 565 ms (2π × 90); at sin = 0
            // the factor is 0.82, shrinking every size computed below.
            pulse = 0.82f + (float) Math.sin(System.currentTimeMillis() / 90.0) * 0.18f;
        } else if (entityTarget && config.getEntityReactionMode() == CrosshairReactionMode.SCALE_UP) {
            pulse = 1.20f;
        }

        // The configured alpha is a fraction, so 0.5 becomes 128 after rounding; applyAlpha clamps
        // anything outside 0 to 255.
        int alpha = Math.round(config.getAlpha() * 255f);
        int argb = applyAlpha(color, alpha);
        // The outline alpha is capped at 220, so at full alpha 255 the outline is drawn at 220.
        int outline = applyAlpha(config.getOutlineColor(), Math.min(220, alpha));

        float scale = config.getScale() * pulse;
        // Sizes are scaled and rounded: gap 3, length 6, thickness 1 at scale 1.2 give gap 4,
        // length 7, thickness 1. Length and thickness never fall below 1 pixel, gap never below 0.
        int gap = Math.max(0, Math.round(config.getGap() * scale));
        int length = Math.max(1, Math.round(config.getLength() * scale));
        int thickness = Math.max(1, Math.round(config.getThickness() * scale));

        if (config.isOutlineEnabled()) {
            // Drawn first and 2 pixels thicker, so the main pass over it leaves a 1-pixel border
            // along each side of each arm; gap and length are unchanged, so arm ends get no
            // border.
            drawShape(context, centerX, centerY, gap, length, thickness + 2, outline, true);
        }
        drawShape(context, centerX, centerY, gap, length, thickness, argb, false);
    }

    private void drawShape(class_332 context, int centerX, int centerY, int gap, int length, int thickness, int color, boolean outline) {
        CrosshairPreset preset = config.getPreset();
        // A ring or square is drawn when the circle toggle is on or the preset is CIRCLE or
        // SQUARE; only SQUARE uses the rectangle, every other case the octagon.
        boolean circle = config.isCustomCircleEnabled() || preset == CrosshairPreset.CIRCLE || preset == CrosshairPreset.SQUARE;

        if (circle) {
            // The radius sits midway along the arms and is at least 3; gap 4 and length 7 give 4 +
            // 3 = 7.
            int radius = Math.max(3, gap + length / 2);
            if (preset == CrosshairPreset.SQUARE) {
                // The side of 2 × radius + 1 pixels keeps the square symmetric around the center
                // pixel.
                drawRectOutline(context, centerX - radius, centerY - radius, radius * 2 + 1, radius * 2 + 1, thickness, color);
            } else {
                drawRing(context, centerX, centerY, radius, thickness, color);
            }
        }

        boolean custom = preset == CrosshairPreset.CUSTOM;
        // Outside CUSTOM every line and arm is forced on, then the DOT and T_SHAPE overrides below
        // remove parts; only CUSTOM reads the per-side flags.
        boolean vertical = !custom || config.isVerticalLineEnabled();
        boolean horizontal = !custom || config.isHorizontalLineEnabled();
        boolean top = !custom || config.isTopEnabled();
        boolean bottom = !custom || config.isBottomEnabled();
        boolean left = !custom || config.isLeftEnabled();
        boolean right = !custom || config.isRightEnabled();

        if (preset == CrosshairPreset.DOT) {
            vertical = false;
            horizontal = false;
        }
        if (preset == CrosshairPreset.T_SHAPE) {
            top = false;
        }

        if (vertical && top) {
            // Fills are end-exclusive: the top arm ends at row centerY - gap - 1 and the bottom
            // arm starts at centerY + gap + 1, leaving gap empty rows on each side of the center
            // row; with gap 0 the arms touch but do not cover it.
            fillVerticalSegment(context, centerX, centerY - gap - length, centerY - gap, thickness, color);
        }
        if (vertical && bottom) {
            fillVerticalSegment(context, centerX, centerY + gap + 1, centerY + gap + 1 + length, thickness, color);
        }
        if (horizontal && left) {
            fillHorizontalSegment(context, centerX - gap - length, centerX - gap, centerY, thickness, color);
        }
        if (horizontal && right) {
            fillHorizontalSegment(context, centerX + gap + 1, centerX + gap + 1 + length, centerY, thickness, color);
        }

        if (config.isDotEnabled() || preset == CrosshairPreset.DOT) {
            // The dot is at least 2×2; with an even size fillCentered puts the extra pixel right
            // of and below the center.
            fillCentered(context, centerX, centerY, Math.max(thickness, 2), Math.max(thickness, 2), color);
        }
    }

    private static void fillHorizontalSegment(class_332 context, int startX, int endX, int centerY, int thickness, int color) {
        // Centers odd thicknesses exactly: thickness 3 covers centerY - 1 to centerY + 1, while
        // thickness 2 covers centerY and centerY + 1.
        int half = (thickness - 1) / 2;
        context.method_25294(startX, centerY - half, endX, centerY - half + thickness, color);
    }

    private static void fillVerticalSegment(class_332 context, int centerX, int startY, int endY, int thickness, int color) {
        int half = (thickness - 1) / 2;
        context.method_25294(centerX - half, startY, centerX - half + thickness, endY, color);
    }

    private static void fillCentered(class_332 context, int x, int y, int width, int height, int color) {
        int left = x - (width - 1) / 2;
        int top = y - (height - 1) / 2;
        context.method_25294(left, top, left + width, top + height, color);
    }

    private static void drawRectOutline(class_332 context, int x, int y, int width, int height, int thickness, int color) {
        // Top and bottom bands span the full width and the side bands the full height, so each
        // corner is filled twice.
        context.method_25294(x, y, x + width, y + thickness, color);
        context.method_25294(x, y + height - thickness, x + width, y + height, color);
        context.method_25294(x, y, x + thickness, y + height, color);
        context.method_25294(x + width - thickness, y, x + width, y + height, color);
    }

    // Approximates a ring with an octagon outline, one pixel wider per step of thickness.
    private static void drawRing(class_332 context, int centerX, int centerY, int radius, int thickness, int color) {
        for (int i = 0; i < thickness; i++) {
            int r = radius + i;
            // Each pass draws four straight edges reaching r / 2 either side of center at distance
            // r; the inner loop joins them with diagonal steps, each call giving equal start and
            // end coordinates. For r = 7 it takes 5 steps from (centerX - 7, centerY - 3) to
            // (centerX - 3, centerY - 7), meeting the end of the top edge.
            context.method_51738(centerX - r / 2, centerX + r / 2, centerY - r, color);
            context.method_51738(centerX - r / 2, centerX + r / 2, centerY + r, color);
            context.method_51742(centerX - r, centerY - r / 2, centerY + r / 2, color);
            context.method_51742(centerX + r, centerY - r / 2, centerY + r / 2, color);
            for (int step = 0; step <= r - r / 2; step++) {
                context.method_51738(centerX - r + step, centerX - r + step, centerY - r / 2 - step, color);
                context.method_51738(centerX + r - step, centerX + r - step, centerY - r / 2 - step, color);
                context.method_51738(centerX - r + step, centerX - r + step, centerY + r / 2 + step, color);
                context.method_51738(centerX + r - step, centerX + r - step, centerY + r / 2 + step, color);
            }
        }
    }

    private static int applyAlpha(int color, int alpha) {
        // Keeps the low 24 color bits and replaces the top byte, so 0xFF3A9BFF with alpha 128
        // yields 0x803A9BFF.
        return (Math.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }
}
