/*
 * Draws a configurable HUD element whose enabled flag, position and scale are read from a shared
 * per-element config object on every call, so edits show on the next frame. render moves and
 * scales the drawing space to the configured spot, then draws an optional border and the subclass
 * content in that local space, with the origin at the element's top-left corner. Subclasses supply
 * renderContent plus contentWidth and contentHeight, which size the border. setEnabled and
 * resetPosition call save right away, while setPosition and setScale only change the config
 * object.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.gui.GuiRenderUtils;
import pl.elnelor.client.module.ModuleCategory;

public abstract class AbstractHudModule implements HudElement {
    private final String id;
    private final String translationKey;
    private final ElneLorConfig.HudElementConfig config;
    private final int defaultX;
    private final int defaultY;

    protected AbstractHudModule(String id, String translationKey, ElneLorConfig.HudElementConfig config, int defaultX, int defaultY) {
        this.id = id; this.translationKey = translationKey; this.config = config; this.defaultX = defaultX; this.defaultY = defaultY;
    }

    @Override public final String id() { return id; }
    @Override public final class_2561 displayName() { return class_2561.method_43471(translationKey); }
    /**
     * The description key is the display name key with ".desc" appended.
     */
    @Override public final class_2561 description() { return class_2561.method_43471(translationKey + ".desc"); }
    @Override public final ModuleCategory category() { return ModuleCategory.HUD; }
    @Override public final boolean isEnabled() { return config.isEnabled(); }
    @Override public final void setEnabled(boolean enabled) { config.setEnabled(enabled); save(); }
    @Override public final int x() { return config.getX(); }
    @Override public final int y() { return config.getY(); }
    @Override public final float scale() { return config.getScale(); }
    @Override public final void setPosition(int x, int y) { config.setX(x); config.setY(y); }
    @Override public final void setScale(float scale) { config.setScale(scale); }
    /**
     * Restores the constructor defaults and a scale of 1.0, then persists them.
     */
    @Override public final void resetPosition() { config.setX(defaultX); config.setY(defaultY); config.setScale(1.0F); save(); }

    @Override
    public final void render(class_332 context, class_310 client) {
        // The push/pop pair keeps this element's translation and scale from affecting later draws.
        // The border is drawn first so the content sits on top of it.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x(), y());
        context.method_51448().scale(scale(), scale());
        renderBorder(context, client);
        renderContent(context, client);
        context.method_51448().popMatrix();
    }

    private void renderBorder(class_332 context, class_310 client) {
        if (!config.toggle("borderEnabled", false)) return;
        int width = contentWidth(client);
        int height = contentHeight(client);
        // If the subclass reports no content size, no border is drawn.
        if (width <= 0 || height <= 0) return;
        int color = parseColor(config.choice("borderColor", "FF3A9BFF"), 0xFF3A9BFF);
        // The thickness is read with the bounds 1 and 6 and rounded to whole pixels.
        int thickness = Math.round(config.number("borderThickness", 1.0F, 1.0F, 6.0F));
        int padding = 4;
        // Each pass draws one outline a pixel further inward, so its width and height shrink by 2
        // and its corner radius by 1, down to at least 2. For thickness 3 and content 160x24, the
        // outlines are 168x32 at -4 with radius 5, 166x30 at -3 with radius 4, and 164x28 at -2
        // with radius 3.
        for (int inset = 0; inset < thickness; inset++) {
            GuiRenderUtils.outlineRoundedRect(context, -padding + inset, -padding + inset, width + padding * 2 - inset * 2, height + padding * 2 - inset * 2, Math.max(2, 5 - inset), color);
        }
    }

    private static int parseColor(String value, int fallback) {
        // The hex text is parsed as a long and then cast, so eight-digit ARGB values above
        // 7FFFFFFF, such as FF3A9BFF, keep their bits as a negative int. Text that does not parse
        // falls back to the given color.
        try { return (int) Long.parseLong(value, 16); } catch (NumberFormatException exception) { return fallback; }
    }

    protected abstract void renderContent(class_332 context, class_310 client);
    protected final void save() { ElneLorConfigManager.getInstance().save(); }
}
