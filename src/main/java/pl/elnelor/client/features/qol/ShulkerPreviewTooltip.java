/*
 * Builds and draws a 9 by 3 grid preview of a container's contents. of() caches one preview in
 * static fields and rebuilds it only when handed a different container instance, so repeated calls
 * with the same instance reuse one object. initialize() must run once: it registers a Fabric
 * tooltip callback that returns this object for its own data and clears the cache on disconnect.
 * The constructor fills a 27-entry list, which the draw method walks slot by slot.
 */
package pl.elnelor.client.features.qol;

import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5632;
import net.minecraft.class_5684;
import net.minecraft.class_9288;

public final class ShulkerPreviewTooltip implements class_5632, class_5684 {
    private static final int COLUMNS = 9;
    private static final int ROWS = 3;
    private static final int SLOT_SIZE = 18;

    private static class_9288 cachedContainer;
    private static Optional<class_5632> cachedPreview = Optional.empty();

    /**
     * Sized COLUMNS * ROWS = 27 and prefilled with class_1799.field_8037 before method_57492
     * receives it.
     */
    private final class_2371<class_1799> stacks = class_2371.method_10213(COLUMNS * ROWS, class_1799.field_8037);

    private ShulkerPreviewTooltip(class_9288 container) {
        container.method_57492(stacks);
    }

    public static void initialize() {
        TooltipComponentCallback.EVENT.register(data ->
                data instanceof ShulkerPreviewTooltip preview ? preview : null);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clearCache());
    }

    public static Optional<class_5632> of(class_9288 container) {
        // The preview is rebuilt only when a different container instance is passed.
        if (cachedContainer != container) {
            cachedContainer = container;
            cachedPreview = Optional.of(new ShulkerPreviewTooltip(container));
        }
        return cachedPreview;
    }

    @Override
    public int method_32661(class_327 textRenderer) {
        // 3 rows * 18 + 4 = 58.
        return ROWS * SLOT_SIZE + 4;
    }

    @Override
    public int method_32664(class_327 textRenderer) {
        // 9 columns * 18 + 2 = 164.
        return COLUMNS * SLOT_SIZE + 2;
    }

    @Override
    public void method_32666(class_327 textRenderer, int x, int y, int width, int height,
            class_332 context) {
        for (int slot = 0; slot < stacks.size(); slot++) {
            // Slot index maps to column slot % 9 and row slot / 9; slot 10 lands at column 1, row
            // 1, so its origin is (x + 19, y + 19).
            int originX = x + 1 + (slot % COLUMNS) * SLOT_SIZE;
            int originY = y + 1 + (slot / COLUMNS) * SLOT_SIZE;
            context.method_25294(originX, originY, originX + SLOT_SIZE, originY + SLOT_SIZE, 0xFF4B4058);
            // Second fill is inset by one pixel on every side inside the first, leaving a
            // one-pixel frame of the outer color.
            context.method_25294(originX + 1, originY + 1, originX + SLOT_SIZE - 1,
                    originY + SLOT_SIZE - 1, 0xFF211B29);
            class_1799 stack = stacks.get(slot);
            if (!stack.method_7960()) {
                context.method_51428(stack, originX + 1, originY + 1, slot);
                context.method_51431(textRenderer, stack, originX + 1, originY + 1);
            }
        }
    }

    private static void clearCache() {
        // Drops the cached preview when disconnecting.
        cachedContainer = null;
        cachedPreview = Optional.empty();
    }
}
