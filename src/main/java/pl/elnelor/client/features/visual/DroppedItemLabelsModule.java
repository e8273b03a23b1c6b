/*
 * Draws a rounded name panel above nearby dropped stacks on the HUD. A callback registered in
 * onInitializeClient runs each frame and returns early unless the module is enabled and the client
 * checks pass. renderLabels then walks the world's entities, filters them by type, distance and
 * empty stack, and projects a point above each one. drawLabel draws the hits that land on screen.
 * Settings are read from the shared ModuleConfig on every call, so edits apply on the next frame.
 */
package pl.elnelor.client.features.visual;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.gui.GuiRenderUtils;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class DroppedItemLabelsModule implements ClientModule {

    /**
     * Per-frame cap; the counter rises only after a label is drawn, so filtered or off-screen
     * entities never count toward it.
     */
    private static final int MAX_RENDERED_LABELS = 64;
    private static final int BACKGROUND_COLOR = 0xD20A0D14;
    private static final int SHADOW_COLOR = 0x70000000;
    private static final int DEFAULT_BORDER_COLOR = 0xFFFFFFFF;
    private final ElneLorConfig.ModuleConfig config;

    public DroppedItemLabelsModule(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return "dropped_item_labels";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.dropped_item_labels");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.dropped_item_labels.desc");
    }

    @Override
    public ModuleCategory category() {
        return ModuleCategory.VISUAL;
    }

    @Override
    public boolean isEnabled() {
        return config.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        ElneLorConfigManager.getInstance().save();
    }

    @Override
    public void onInitializeClient() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            // Labels appear only while client.field_1724.method_5715() is true; the null checks
            // must run first because renderLabels dereferences both field_1687 and field_1724.
            if (!isEnabled() || client.field_1687 == null || client.field_1724 == null || client.field_1690.field_1842 || !client.field_1724.method_5715()) {
                return;
            }
            renderLabels(context, client, tickCounter.method_60637(false));
        });
    }

    private void renderLabels(class_332 context, class_310 client, float tickProgress) {
        double maximumDistance = maxDistance();
        // Compared with the squared distance so no square root is taken per entity; a limit of 24
        // gives 576.
        double maximumDistanceSquared = maximumDistance * maximumDistance;
        int rendered = 0;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof class_1542 itemEntity) || itemEntity.method_5858(client.field_1724) > maximumDistanceSquared) {
                continue;
            }
            class_1799 stack = itemEntity.method_6983();
            if (stack.method_7960()) {
                continue;
            }
            class_243 renderedPosition = itemEntity.method_30950(tickProgress);
            // Shifts the box's field_1325 value by the gap between the interpolated y and
            // method_23318(), so the anchor moves with the interpolated x and z; e.g. 65.25 +
            // (64.90 - 64.95) = 65.20, then 0.12 lifts it slightly.
            double renderedTop = itemEntity.method_5829().field_1325 + renderedPosition.field_1351 - itemEntity.method_23318();
            class_243 itemPosition = new class_243(renderedPosition.field_1352, renderedTop + 0.12, renderedPosition.field_1350);
            class_243 projected = client.field_1773.method_70778(itemPosition);
            if (!isOnScreen(projected)) {
                continue;
            }
            drawLabel(context, client, stack, projected);
            if (++rendered >= MAX_RENDERED_LABELS) {
                break;
            }
        }
    }

    private void drawLabel(class_332 context, class_310 client, class_1799 stack, class_243 projected) {
        class_2561 itemName = class_2561.method_43470(stack.method_7964().getString());
        class_2561 label = stack.method_7947() > 1 && showStackCount()
                ? class_2561.method_43473().method_10852(itemName).method_10852(class_2561.method_43470(" x" + stack.method_7947()))
                : itemName;
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();
        // Maps projected coordinates from -1..1 to pixels and flips y so +1 is the top: on a
        // 1920x1080 window, (0, 0) lands at (960, 540) and (1, 1) at (1920, 0).
        float screenX = (float) ((projected.field_1352 + 1.0) * 0.5 * screenWidth);
        float screenY = (float) ((1.0 - projected.field_1351) * 0.5 * screenHeight);
        int panelWidth = client.field_1772.method_27525(label) + 14;
        int panelHeight = client.field_1772.field_2000 + 8;
        // Centres the panel on the origin so the scale below grows it around the anchor; text
        // width 50 and font height 9 give a 64x17 panel at x = -32, y = -8, since Java division
        // truncates toward zero.
        int x = -panelWidth / 2;
        int y = -panelHeight / 2;
        // The pop below must match this push, or the translation and scale would leak into later
        // HUD drawing.
        context.method_51448().pushMatrix();
        context.method_51448().translate(screenX, screenY);
        context.method_51448().scale(labelScale(), labelScale());
        GuiRenderUtils.fillRoundedRect(context, x + 2, y + 3, panelWidth, panelHeight, 6, SHADOW_COLOR);
        GuiRenderUtils.fillRoundedRect(context, x, y, panelWidth, panelHeight, 6, BACKGROUND_COLOR);
        GuiRenderUtils.outlineRoundedRect(context, x, y, panelWidth, panelHeight, 6, rarityBorderColor(stack));
        context.method_27534(client.field_1772, label, 0, y + (panelHeight - client.field_1772.field_2000) / 2, 0xFFFFFFFF);
        context.method_51448().popMatrix();
    }

    private static int rarityBorderColor(class_1799 stack) {
        class_124 formatting = stack.method_7932().method_58413();
        Integer color = formatting.method_532();
        // A colour without alpha is forced opaque, e.g. 0x123456 becomes 0xFF123456; a null colour
        // falls back to white.
        return color == null ? DEFAULT_BORDER_COLOR : 0xFF000000 | color;
    }

    private static boolean isOnScreen(class_243 projected) {
        // All three components must be finite and z must lie in 0..1; x and y may overshoot -1..1
        // by 0.05, which puts the anchor up to 2.5 % of the screen width or height past an edge.
        return Double.isFinite(projected.field_1352) && Double.isFinite(projected.field_1351) && Double.isFinite(projected.field_1350)
                && projected.field_1350 >= 0.0 && projected.field_1350 <= 1.0 && projected.field_1352 >= -1.05 && projected.field_1352 <= 1.05
                && projected.field_1351 >= -1.05 && projected.field_1351 <= 1.05;
    }

    public float maxDistance() {
        return config.number("maxDistance", 24.0F, 4.0F, 64.0F);
    }

    public float labelScale() {
        return config.number("labelScale", 1.0F, 0.65F, 1.5F);
    }

    public boolean showStackCount() {
        return config.toggle("showStackCount", true);
    }
}
