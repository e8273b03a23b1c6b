/*
 * Contract for a HUD element that can be moved and scaled. Implementations supply content size,
 * position, scale and drawing. Default methods derive scaled bounds and hit tests from these. The
 * editor variants fall back to the normal size and render unless an element overrides them.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.module.ClientModule;

public interface HudElement extends ClientModule {
    void render(class_332 context, class_310 client);
    int contentWidth(class_310 client);
    int contentHeight(class_310 client);

    default int editorContentWidth(class_310 client) {
        return contentWidth(client);
    }

    default int editorContentHeight(class_310 client) {
        return contentHeight(client);
    }

    int x();
    int y();
    float scale();
    void setPosition(int x, int y);
    void setScale(float scale);
    void resetPosition();

    default int scaledWidth(class_310 client) {
        // Rounds content times scale and never returns below 1. For example, 182 at 0.5 gives 91,
        // and zero-size content gives 1.
        return Math.max(1, Math.round(contentWidth(client) * scale()));
    }

    default int scaledHeight(class_310 client) {
        return Math.max(1, Math.round(contentHeight(client) * scale()));
    }

    default int editorScaledWidth(class_310 client) {
        return Math.max(1, Math.round(editorContentWidth(client) * scale()));
    }

    default int editorScaledHeight(class_310 client) {
        return Math.max(1, Math.round(editorContentHeight(client) * scale()));
    }

    default boolean contains(class_310 client, double mouseX, double mouseY) {
        return contains(client, mouseX, mouseY, false);
    }

    /**
     * Hit test, inclusive on all four edges. It uses x() and y() unscaled as the top-left corner
     * and scaled sizes for the extent, and editorPreview switches to the editor sizes.
     */
    default boolean contains(class_310 client, double mouseX, double mouseY, boolean editorPreview) {
        int width = editorPreview ? editorScaledWidth(client) : scaledWidth(client);
        int height = editorPreview ? editorScaledHeight(client) : scaledHeight(client);
        return mouseX >= x()
                && mouseX <= x() + width
                && mouseY >= y()
                && mouseY <= y() + height;
    }

    default void renderInEditor(class_332 context, class_310 client) {
        render(context, client);
    }
}
