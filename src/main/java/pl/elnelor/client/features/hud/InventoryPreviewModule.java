/*
 * Draws a grid of the player's inventory stacks as a HUD panel, with the row count and the mapping
 * from grid cells to inventory indices both chosen by the configured mode. The toggle and cycle
 * methods flip config settings and call save after each change. renderContent reads those settings
 * on every frame, so a change shows on the next render. Width and height are derived from the same
 * slot size and row count that the draw loop uses.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.InventoryPreviewMode;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class InventoryPreviewModule extends AbstractHudModule {
    private static final int COLUMNS = 9;
    private static final int SLOT_SIZE = 18;

    private final ElneLorConfig.InventoryPreviewConfig config;

    public InventoryPreviewModule(ElneLorConfig.InventoryPreviewConfig config) {
        super("inventory_preview", "elnelor.module.inventory_preview", config, 6, 70);
        this.config = config;
    }

    /**
     * Reads a separate config flag; rows() and inventorySlot follow only getMode, not this flag.
     */
    public boolean isHotbarOnly() {
        return config.isShowHotbarOnly();
    }

    /**
     * Moves to the mode returned by next(), which changes both rows() and inventorySlot, so the
     * panel height can change on the next frame.
     */
    public void cycleMode() {
        config.setMode(config.getMode().next());
        save();
    }

    public InventoryPreviewMode getMode() {
        return config.getMode();
    }

    public boolean isShowingStackCount() {
        return config.isShowStackCount();
    }

    public void toggleStackCount() {
        config.setShowStackCount(!config.isShowStackCount());
        save();
    }

    public boolean isShowingBackground() {
        return config.isShowBackground();
    }

    public void toggleBackground() {
        config.setShowBackground(!config.isShowBackground());
        save();
    }

    public boolean isShowingEmptySlots() {
        return config.isShowEmptySlots();
    }

    public void toggleEmptySlots() {
        config.setShowEmptySlots(!config.isShowEmptySlots());
        save();
    }

    @Override
    public int contentWidth(class_310 client) {
        // Nine 18-pixel columns plus a 2-pixel margin: 9 * 18 + 2 = 164.
        return COLUMNS * SLOT_SIZE + 2;
    }

    @Override
    public int contentHeight(class_310 client) {
        return rows() * SLOT_SIZE + 2;
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        // Nothing is drawn while client.field_1724 is null, since the loop reads every stack
        // through it.
        if (client.field_1724 == null) return;
        int rows = rows();
        if (config.isShowBackground()) {
            GuiRenderUtils.fillRoundedRect(context, 0, 0, contentWidth(client), contentHeight(client), 6, 0x70000000);
        }

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                int inventorySlot = inventorySlot(row, column);
                class_1799 stack = client.field_1724.method_31548().method_5438(inventorySlot);
                // Cells start 2 pixels in; the empty-slot backdrop is drawn one pixel up and left
                // of that origin.
                int x = 2 + column * SLOT_SIZE;
                int y = 2 + row * SLOT_SIZE;
                if (config.isShowEmptySlots()) {
                    GuiRenderUtils.fillRoundedRect(context, x - 1, y - 1, SLOT_SIZE, SLOT_SIZE, 3, 0x50202020);
                }
                // Stacks for which method_7960 returns true get no item or count drawn, leaving
                // only the optional backdrop.
                if (!stack.method_7960()) {
                    context.method_51427(stack, x, y);
                    if (config.isShowStackCount()) {
                        context.method_51431(client.field_1772, stack, x, y);
                    }
                }
            }
        }
    }

    private int rows() {
        return switch (config.getMode()) {
            case HOTBAR_ONLY -> 1;
            case MAIN_INVENTORY -> 3;
            case HOTBAR_AND_MAIN -> 4;
        };
    }

    /**
     * In HOTBAR_AND_MAIN, row 0 maps to indices 0 to 8 and later rows skip those nine, so row 2,
     * column 3 gives 9 + 1 * 9 + 3 = 21. MAIN_INVENTORY starts at index 9 on row 0.
     */
    private int inventorySlot(int row, int column) {
        return switch (config.getMode()) {
            case HOTBAR_ONLY -> column;
            case MAIN_INVENTORY -> 9 + row * COLUMNS + column;
            case HOTBAR_AND_MAIN -> row == 0 ? column : 9 + (row - 1) * COLUMNS + column;
        };
    }
}
