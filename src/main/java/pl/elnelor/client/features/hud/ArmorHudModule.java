/*
 * Shows four equipment slots of client.field_1724 as a row or a column of 40-pixel-wide cells,
 * each with the item and its durability. Layout, display mode and the empty-slot flag live in
 * ArmorHudConfig, and each cycle or toggle method saves at once. The content size follows the
 * layout, so the base class border wraps the whole strip.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ArmorDurabilityDisplayMode;
import pl.elnelor.client.config.ArmorHudLayout;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class ArmorHudModule extends AbstractHudModule {
    /**
     * The array order sets the draw order, with index 0 at the left or top.
     */
    private static final class_1304[] ARMOR_SLOTS = {
            class_1304.field_6169,
            class_1304.field_6174,
            class_1304.field_6172,
            class_1304.field_6166
    };

    private static final int SLOT_SIZE = 40;
    private final ElneLorConfig.ArmorHudConfig config;

    public ArmorHudModule(ElneLorConfig.ArmorHudConfig config) {
        // SLOT_SIZE doubles as the default y, giving a default position of (6, 40).
        super("armor_hud", "elnelor.module.armor_hud", config, 6, SLOT_SIZE);
        this.config = config;
    }

    public ArmorDurabilityDisplayMode getDisplayMode() { return config.getDisplayMode(); }
    public void cycleDisplayMode() { config.setDisplayMode(config.getDisplayMode().next()); save(); }
    public ArmorHudLayout getLayout() { return config.getLayout(); }
    public void cycleLayout() { config.setLayout(config.getLayout().next()); save(); }
    public boolean isShowingEmptySlots() { return config.isShowEmptySlots(); }
    public void toggleEmptySlots() { config.setShowEmptySlots(!config.isShowEmptySlots()); save(); }

    @Override
    public int contentWidth(class_310 client) {
        // Horizontal is 4 cells of 40, so 160x24. Any other layout is 40x96.
        return config.getLayout() == ArmorHudLayout.HORIZONTAL ? SLOT_SIZE * ARMOR_SLOTS.length : SLOT_SIZE;
    }

    @Override
    public int contentHeight(class_310 client) {
        return config.getLayout() == ArmorHudLayout.HORIZONTAL ? 24 : 24 * ARMOR_SLOTS.length;
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        // Nothing is drawn while field_1724 is null, but the base class may still draw the border,
        // because the content size does not depend on it.
        if (client.field_1724 == null) {
            return;
        }

        for (int index = 0; index < ARMOR_SLOTS.length; index++) {
            class_1799 stack = client.field_1724.method_6118(ARMOR_SLOTS[index]);
            // A skipped slot keeps its index offset, so hidden empty slots leave gaps in the
            // strip.
            if (stack.method_7960() && !config.isShowEmptySlots()) {
                continue;
            }
            int x = config.getLayout() == ArmorHudLayout.HORIZONTAL ? index * SLOT_SIZE : 0;
            int y = config.getLayout() == ArmorHudLayout.VERTICAL ? index * 24 : 0;

            // Each background is 38x23, leaving 2 pixels between columns and 1 pixel between rows.
            GuiRenderUtils.fillRoundedRect(context, x, y, SLOT_SIZE - 2, 23, GuiRenderUtils.RADIUS_SMALL, 0x70000000);

            if (stack.method_7960()) {
                context.method_25303(client.field_1772, "-", x + 7, y + 7, 0xFF777777);
                continue;
            }

            context.method_51427(stack, x + 1, y + 3);
            // The durability readout starts 18 pixels right of the cell edge, beside the item
            // icon.
            drawDurability(context, client, stack, x + 18, y);
        }
    }

    private void drawDurability(class_332 context, class_310 client, class_1799 stack, int x, int y) {
        if (!stack.method_7963()) {
            return;
        }

        // Remaining durability is method_7936 minus method_7919, clamped at zero. For 363 and 100
        // this gives 263 remaining and round(72.45) = 72 percent.
        int remaining = Math.max(0, stack.method_7936() - stack.method_7919());
        int percent = Math.round(remaining * 100.0F / stack.method_7936());
        boolean showBar = config.getDisplayMode() == ArmorDurabilityDisplayMode.BAR
                || config.getDisplayMode() == ArmorDurabilityDisplayMode.NUMBER_AND_BAR
                || config.getDisplayMode() == ArmorDurabilityDisplayMode.PERCENT_AND_BAR;

        if (showBar) {
            // At 72 percent the bar fills round(12.96) = 13 of its 18 pixels and is green.
            int width = Math.round(18.0F * percent / 100.0F);
            // Above 60 percent the bar is green, from 26 to 60 it is yellow, and at 25 or below it
            // is red.
            int color = percent > 60 ? 0xFF55FF55 : percent > 25 ? 0xFFFFFF55 : 0xFFFF5555;
            context.method_25294(x, y + 14, x + 18, y + 18, 0xFF333333);
            context.method_25294(x, y + 14, x + width, y + 18, color);
            // Only plain BAR mode stops here. The other bar modes also draw text.
            if (config.getDisplayMode() == ArmorDurabilityDisplayMode.BAR) {
                return;
            }
        }

        // The NUMBER modes show the raw remaining count, and every other mode shows the
        // percentage.
        String value = config.getDisplayMode() == ArmorDurabilityDisplayMode.NUMBER
                || config.getDisplayMode() == ArmorDurabilityDisplayMode.NUMBER_AND_BAR
                ? Integer.toString(remaining)
                : percent + "%";
        context.method_25303(client.field_1772, value, x, y + 3, 0xFFFFFFFF);
    }
}
