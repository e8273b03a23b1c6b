/*
 * Holds HUD elements in registration order and, once initialize has registered a HudRenderCallback
 * listener, draws the enabled ones every HUD pass. getElements returns a read-only view that also
 * shows elements registered later.
 */
package pl.elnelor.client.features.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

public final class HudElementManager {
    private final List<HudElement> elements = new ArrayList<>();
    private final List<HudElement> elementsView = Collections.unmodifiableList(elements);

    public void register(HudElement element) {
        elements.add(element);
    }

    public List<HudElement> getElements() {
        return elementsView;
    }

    public void initialize() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            // Skips the whole pass while client.field_1724 is null or client.field_1690.field_1842
            // is set.
            if (client.field_1724 == null || client.field_1690.field_1842) return;
            renderEnabled(context, client);
        });
    }

    public void renderEnabled(class_332 context, class_310 client) {
        // Elements are drawn in registration order, so later ones are drawn after earlier ones.
        // isEnabled is checked on every pass.
        for (HudElement element : elements) {
            if (element.isEnabled()) {
                element.render(context, client);
            }
        }
    }
}
