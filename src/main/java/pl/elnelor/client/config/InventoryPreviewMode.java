/*
 * Inventory preview modes; next steps through them and wraps from HOTBAR_AND_MAIN to HOTBAR_ONLY.
 */
package pl.elnelor.client.config;

public enum InventoryPreviewMode {
    HOTBAR_ONLY,
    MAIN_INVENTORY,
    HOTBAR_AND_MAIN;

    public InventoryPreviewMode next() {
        InventoryPreviewMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
