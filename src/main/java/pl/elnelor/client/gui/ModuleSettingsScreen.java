/*
 * Shows a centred options panel for either an armor HUD module or an inventory preview module,
 * chosen by which static factory built it; each factory sets one module field and leaves the other
 * null. Every frame and every click rebuilds the same geometry from layout() and row(), so drawing
 * and hit-testing always agree. A left click on a row calls the matching toggle or cycle method on
 * the module, and the next frame's label re-reads that module's state. Done hands the stored
 * parent to field_22787.method_1507.
 */
package pl.elnelor.client.gui;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.features.hud.ArmorHudModule;
import pl.elnelor.client.features.hud.InventoryPreviewModule;

/**
 * Small local options form for one feature module.
 */
public final class ModuleSettingsScreen extends class_437 {
    /**
     * Pixel sizes; ROW_HEIGHT plus ROW_GAP gives the 33px step between option rows.
     */
    private static final int PANEL_WIDTH = 276;
    private static final int ROW_WIDTH = 236;
    private static final int ROW_HEIGHT = 26;
    private static final int ROW_GAP = 7;

    /**
     * Screen passed to field_22787.method_1507 when this one closes.
     */
    private final class_437 parent;
    /**
     * Whichever of armor and inventory is non-null selects the option set; armor is tested first
     * everywhere, so if it is set the inventory field is never used.
     */
    private final ArmorHudModule armor;
    private final InventoryPreviewModule inventory;

    /**
     * Private so callers go through the two factories, each of which passes null for the module it
     * does not cover.
     */
    private ModuleSettingsScreen(class_437 parent, ArmorHudModule armor, InventoryPreviewModule inventory) {
        super(class_2561.method_43471("elnelor.settings"));
        this.parent = parent;
        this.armor = armor;
        this.inventory = inventory;
    }

    public static ModuleSettingsScreen forArmor(class_437 parent, ArmorHudModule module) {
        return new ModuleSettingsScreen(parent, module, null);
    }

    public static ModuleSettingsScreen forInventory(class_437 parent, InventoryPreviewModule module) {
        return new ModuleSettingsScreen(parent, null, module);
    }

    @Override
    protected void method_25426() {
        method_37067();
    }

    @Override
    public boolean method_25402(class_11909 input, boolean doubled) {
        if (input.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.method_25402(input, doubled);
        }
        Layout layout = layout();
        for (int index = 0; index < optionCount(); index++) {
            if (row(layout, index).contains(input.comp_4798(), input.comp_4799())) {
                activate(index);
                return true;
            }
        }
        if (layout.done.contains(input.comp_4798(), input.comp_4799())) {
            method_25419();
            return true;
        }
        return super.method_25402(input, doubled);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        UiTheme theme = UiTheme.current();
        Layout layout = layout();
        context.method_25294(0, 0, field_22789, field_22790, theme.overlay());
        GuiRenderUtils.fillRoundedPanel(context, layout.left, layout.top, PANEL_WIDTH, layout.height, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, layout.left, layout.top, PANEL_WIDTH, layout.height, GuiRenderUtils.RADIUS_LARGE, theme.border());
        context.method_27534(field_22793, field_22785, field_22789 / 2, layout.top + 15, theme.text());
        context.method_27534(field_22793,
                class_2561.method_43470(armor != null ? "Armor HUD" : "Inventory Preview"),
                field_22789 / 2, layout.top + 31, theme.mutedText());

        for (int index = 0; index < optionCount(); index++) {
            Rect rect = row(layout, index);
            GuiRenderUtils.drawButton(context, field_22793, optionText(index), rect.x, rect.y, rect.w, rect.h, theme,
                    rect.contains(mouseX, mouseY), false);
        }
        GuiRenderUtils.drawButton(context, field_22793, class_2561.method_43471("elnelor.done"), layout.done.x,
                layout.done.y, layout.done.w, layout.done.h, theme, layout.done.contains(mouseX, mouseY), false);
    }

    @Override
    public void method_25419() {
        // Without field_22787 nothing happens and the screen stays open.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Indices match optionText(): armor 0–2, inventory 0–3; an index outside that range does
     * nothing.
     */
    private void activate(int index) {
        if (armor != null) {
            switch (index) {
                case 0 -> armor.cycleDisplayMode();
                case 1 -> armor.cycleLayout();
                case 2 -> armor.toggleEmptySlots();
                default -> {}
            }
            return;
        }
        switch (index) {
            case 0 -> inventory.cycleMode();
            case 1 -> inventory.toggleStackCount();
            case 2 -> inventory.toggleBackground();
            case 3 -> inventory.toggleEmptySlots();
            default -> {}
        }
    }

    /**
     * The default arms cover the last option of each set, so any index past the end gets that same
     * label; the render loop stays within optionCount().
     */
    private class_2561 optionText(int index) {
        if (armor != null) {
            return switch (index) {
                case 0 -> armorModeText();
                case 1 -> armorLayoutText();
                default -> onOffText("elnelor.armor.empty_slots", armor.isShowingEmptySlots());
            };
        }
        return switch (index) {
            case 0 -> inventoryModeText();
            case 1 -> onOffText("elnelor.inventory.stack_count", inventory.isShowingStackCount());
            case 2 -> onOffText("elnelor.inventory.background", inventory.isShowingBackground());
            default -> onOffText("elnelor.inventory.empty_slots", inventory.isShowingEmptySlots());
        };
    }

    /**
     * Three armor options or four inventory options; drives both row loops and the panel height.
     */
    private int optionCount() {
        return armor != null ? 3 : 4;
    }

    /**
     * Panel height is a 58px header, the rows, and a 48px footer: armor gives 3*26 + 2*7 = 92 and
     * 58+92+48 = 198, inventory gives 4*26 + 3*7 = 125 and 231. Done sits 37px above the panel
     * bottom and is 25px tall, leaving 12px below it.
     */
    private Layout layout() {
        int contentHeight = optionCount() * ROW_HEIGHT + (optionCount() - 1) * ROW_GAP;
        int panelHeight = 58 + contentHeight + 48;
        int left = (field_22789 - PANEL_WIDTH) / 2;
        int top = (field_22790 - panelHeight) / 2;
        return new Layout(left, top, panelHeight, new Rect(field_22789 / 2 - ROW_WIDTH / 2, top + panelHeight - 37, ROW_WIDTH, 25));
    }

    /**
     * Rows start 50px below the panel top and step by 33px; with armor the third row spans top+116
     * to top+142, clear of Done at top+161.
     */
    private Rect row(Layout layout, int index) {
        return new Rect(field_22789 / 2 - ROW_WIDTH / 2, layout.top + 50 + index * (ROW_HEIGHT + ROW_GAP), ROW_WIDTH, ROW_HEIGHT);
    }

    /**
     * The enum constant's name is lower-cased and appended to the key, so each constant needs a
     * matching translation entry; the result fills the elnelor.armor.display template.
     */
    private class_2561 armorModeText() {
        return class_2561.method_43469("elnelor.armor.display",
                class_2561.method_43471("elnelor.armor.mode." + armor.getDisplayMode().name().toLowerCase()));
    }

    private class_2561 armorLayoutText() {
        return class_2561.method_43469("elnelor.armor.layout",
                class_2561.method_43471("elnelor.armor.layout." + armor.getLayout().name().toLowerCase()));
    }

    private class_2561 inventoryModeText() {
        return class_2561.method_43469("elnelor.inventory.mode",
                class_2561.method_43471("elnelor.inventory.mode." + inventory.getMode().name().toLowerCase()));
    }

    /**
     * Puts the enabled or disabled status text in as the argument of the given key.
     */
    private static class_2561 onOffText(String key, boolean enabled) {
        return class_2561.method_43469(key, class_2561.method_43471(enabled ? "elnelor.status.enabled" : "elnelor.status.disabled"));
    }

    private record Layout(int left, int top, int height, Rect done) {}
    /**
     * Half-open bounds: x and y are inside, x+w and y+h are not, so a point on the right or bottom
     * edge misses.
     */
    private record Rect(int x, int y, int w, int h) {
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }
}
