/*
 * Draws a label for each of up to nine entries of client.field_1690.field_1852 across a fixed 182
 * by 22 area. The area's base point is half of method_4486() minus 91, and method_4502() minus 22,
 * both from client.method_22683() and clamped at zero. The config stores only offsetX and offsetY
 * from that base, so x() and y() recompute the base on every call. render builds one translated
 * and scaled matrix, then draws the background, the key labels and the border in that order, so
 * the border lands over the labels. setEnabled and resetPosition save through
 * ElneLorConfigManager, but setPosition and setScale do not.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.gui.GuiRenderUtils;
import pl.elnelor.client.module.ModuleCategory;

public final class HotbarKeyHintsModule implements HudElement {
    /**
     * Upper bound on drawn slots, applied even when the key array is longer.
     */
    private static final int SLOT_COUNT = 9;
    /**
     * Content size, shared by the bounds, the base point, the background fill and the border
     * outline.
     */
    private static final int HOTBAR_WIDTH = 182;
    private static final int HOTBAR_HEIGHT = 22;
    /**
     * Slot i's label ends at x = 20 + 20 * i, so slot 0 ends at 20 and slot 8 at 180, inside the
     * 182-wide area.
     */
    private static final int SLOT_SPACING = 20;
    private static final int FIRST_SLOT_RIGHT = 20;
    /**
     * Largest scale a key label gets; longer labels are shrunk further in renderKeys.
     */
    private static final float KEY_TEXT_SCALE = 0.65f;

    private final ElneLorConfig.HudElementConfig config;

    public HotbarKeyHintsModule(ElneLorConfig.HudElementConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return "hotbar_key_hints";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.hotbar_key_hints");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.hotbar_key_hints.desc");
    }

    @Override
    public ModuleCategory category() {
        return ModuleCategory.HUD;
    }

    @Override
    public boolean isEnabled() {
        return config.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        // Enabling is the one setting this method saves immediately, through the shared config
        // manager.
        save();
    }

    @Override
    public int contentWidth(class_310 client) {
        return HOTBAR_WIDTH;
    }

    @Override
    public int contentHeight(class_310 client) {
        return HOTBAR_HEIGHT;
    }

    @Override
    public int x() {
        class_310 client = class_310.method_1551();
        // The stored offset (default 0) is rounded and added to the current base, so the offset
        // stays fixed while the base follows client.method_22683().
        return defaultX(client) + Math.round(config.number("offsetX", 0.0f, -10000.0f, 10000.0f));
    }

    @Override
    public int y() {
        class_310 client = class_310.method_1551();
        return defaultY(client) + Math.round(config.number("offsetY", 0.0f, -10000.0f, 10000.0f));
    }

    @Override
    public float scale() {
        return config.getScale();
    }

    @Override
    public void setPosition(int x, int y) {
        class_310 client = class_310.method_1551();
        // This is the inverse of x() and y(): a base of 100 with a drag to 130 stores offsetX 30.
        // Nothing is saved here.
        config.setNumber("offsetX", x - defaultX(client), -10000.0f, 10000.0f);
        config.setNumber("offsetY", y - defaultY(client), -10000.0f, 10000.0f);
    }

    @Override
    public void setScale(float scale) {
        config.setScale(scale);
    }

    @Override
    public void resetPosition() {
        // Zeroes both offsets and sets scale 1, which puts the element back on its base point,
        // then saves.
        config.setNumber("offsetX", 0.0f, -10000.0f, 10000.0f);
        config.setNumber("offsetY", 0.0f, -10000.0f, 10000.0f);
        config.setScale(1.0f);
        save();
    }

    @Override
    public void render(class_332 context, class_310 client) {
        // Translating before scaling means that every helper below draws in unscaled 0..182 by
        // 0..22 coordinates. The push and pop must stay paired.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x(), y());
        context.method_51448().scale(scale(), scale());
        renderBackground(context);
        renderKeys(context, client);
        renderBorder(context);
        context.method_51448().popMatrix();
    }

    private void renderKeys(class_332 context, class_310 client) {
        class_304[] hotbarKeys = client.field_1690.field_1852;
        // The config string is read as hex, and opaque white is used if it does not parse.
        int color = parseColor(config.choice("textColor", "FFFFFFFF"), 0xFFFFFFFF);

        // The min bound keeps the index inside the array when it holds fewer than nine keys.
        for (int slot = 0; slot < Math.min(SLOT_COUNT, hotbarKeys.length); slot++) {
            // A binding for which method_1415() holds is shown as "-" instead of method_16007().
            class_2561 keyText = hotbarKeys[slot].method_1415()
                    ? class_2561.method_43470("-")
                    : hotbarKeys[slot].method_16007();
            int textWidth = client.field_1772.method_27525(keyText);
            // Caps the scaled label width at about 10 px and never exceeds 0.65. A 10 px label
            // gets min(0.65, 1.0) = 0.65, giving 6.5 px, and a 30 px label gets 0.333, giving 10
            // px. max(1, …) avoids dividing by zero for an empty label.
            float keyScale = Math.min(KEY_TEXT_SCALE, 10f / Math.max(1, textWidth));
            int slotRight = FIRST_SLOT_RIGHT + slot * SLOT_SPACING;

            context.method_51448().pushMatrix();
            // Translating to the slot's right edge before scaling, then drawing at x = -textWidth,
            // right-aligns the label at that edge whatever keyScale is, 2 px below the top.
            context.method_51448().translate(slotRight, 2f);
            context.method_51448().scale(keyScale, keyScale);
            context.method_27535(client.field_1772, keyText, -textWidth, 0, color);
            context.method_51448().popMatrix();
        }
    }

    private void renderBackground(class_332 context) {
        // The background is off unless showBackground is set.
        if (!config.toggle("showBackground", false)) return;
        float opacity = config.number("backgroundOpacity", 0.25f, 0.0f, 1.0f);
        // Maps opacity 0..1 to alpha 0..255 in the top byte, with RGB left at zero. For example,
        // 0.25 gives 64, which is 0x40000000.
        int alpha = Math.round(opacity * 255f);
        GuiRenderUtils.fillRoundedRect(context, 0, 0, HOTBAR_WIDTH, HOTBAR_HEIGHT, 4, alpha << 24);
    }

    private void renderBorder(class_332 context) {
        if (!config.toggle("borderEnabled", false)) return;
        int color = parseColor(config.choice("borderColor", "FF3A9BFF"), 0xFF3A9BFF);
        // Thickness is read in the range 1 to 6 (default 1) and rounded to a whole layer count.
        int thickness = Math.round(config.number("borderThickness", 1.0f, 1.0f, 6.0f));

        // Each layer is inset by one more pixel on every side, so width and height shrink by 2 per
        // layer. The corner radius goes 4, 3, 2, 2, … and never drops below 2.
        for (int layer = 0; layer < thickness; layer++) {
            GuiRenderUtils.outlineRoundedRect(
                    context,
                    layer,
                    layer,
                    HOTBAR_WIDTH - layer * 2,
                    HOTBAR_HEIGHT - layer * 2,
                    Math.max(2, 4 - layer),
                    color
            );
        }
    }

    private static int defaultX(class_310 client) {
        return Math.max(0, (client.method_22683().method_4486() - HOTBAR_WIDTH) / 2);
    }

    private static int defaultY(class_310 client) {
        return Math.max(0, client.method_22683().method_4502() - HOTBAR_HEIGHT);
    }

    /**
     * Parsing as long lets eight-digit ARGB values such as FF3A9BFF, which exceed int range, parse
     * before the cast keeps the low 32 bits. Text that is not hex returns the fallback.
     */
    private static int parseColor(String value, int fallback) {
        try {
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    private static void save() {
        ElneLorConfigManager.getInstance().save();
    }
}
