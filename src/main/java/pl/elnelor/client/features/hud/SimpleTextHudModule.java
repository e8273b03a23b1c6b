/*
 * Draws one line of text from a supplied function as a HUD element, with an optional rounded
 * background and a configurable colour. The text is cached, and the size methods and renderContent
 * all read it through text, so one refresh serves layout and drawing alike.
 */
package pl.elnelor.client.features.hud;

import java.util.function.Function;

import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class SimpleTextHudModule extends AbstractHudModule {
    /**
     * Called only when the cache is refreshed, not on every frame.
     */
    private final Function<class_310, String> textProvider;
    private final ElneLorConfig.HudElementConfig config;
    private String cachedText;
    private long cachedAt;

    public SimpleTextHudModule(
        String id,
        String translationKey,
        ElneLorConfig.HudElementConfig config,
        int defaultX,
        int defaultY,
        Function<class_310, String> textProvider
    ) {
        super(id, translationKey, config, defaultX, defaultY);
        this.config = config;
        this.textProvider = textProvider;
    }

    @Override
    public int contentWidth(class_310 client) {
        return client.field_1772.method_1727(text(client));
    }

    @Override
    public int contentHeight(class_310 client) {
        return client.field_1772.field_2000;
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        String text = text(client);
        if (config.toggle("showBackground", true)) {
            // Opacity 0.45 times 160 gives 72, shifted into the alpha byte as 0x48000000, so the
            // background is black at that alpha.
            int alpha = Math.round(config.number("backgroundOpacity", 0.45F, 0.0F, 1.0F) * 160.0F) << 24;
            // The background reaches 3 pixels past the text on each side, so the 6 extra pixels
            // cover both edges.
            GuiRenderUtils.fillRoundedRect(context, -3, -3, client.field_1772.method_1727(text) + 6, client.field_1772.field_2000 + 6, 4, alpha);
        }
        context.method_25303(client.field_1772, text, 0, 0, parseColor(config.choice("textColor", "FFFFFFFF"), 0xFFFFFFFF));
    }

    private String text(class_310 client) {
        ElneLorConfig.ModuleConfig boost = ElneLorConfigManager.getInstance().getConfig().getSafeFpsBoost();
        long now = System.currentTimeMillis();
        // The cache is bypassed when it is empty, when the safe FPS boost or its quiet option is
        // off, or once its age reaches hudRefreshMs, clamped to 50 to 1000 ms.
        if (cachedText == null || !boost.isEnabled() || !boost.toggle("quietHudUpdates", true)
                || now - cachedAt >= boost.number("hudRefreshMs", 250.0F, 50.0F, 1000.0F)) {
            cachedText = textProvider.apply(client);
            cachedAt = now;
        }
        return cachedText;
    }

    private static int parseColor(String value, int fallback) {
        try {
            // Parsing as a long lets "FFFFFFFF", which is beyond int range, survive, and the cast
            // turns it into 0xFFFFFFFF; only the low 32 bits of longer values are kept.
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException exception) {
            // Any non-hex setting falls back to the given colour.
            return fallback;
        }
    }
}
