package pl.elnelor.client.features.hud;

import java.util.function.Function;

import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class SimpleTextHudModule extends AbstractHudModule {
    private final Function<class_310, String> textProvider;
    private final ElneLorConfig.HudElementConfig config;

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
        return client.field_1772.method_1727(textProvider.apply(client));
    }

    @Override
    public int contentHeight(class_310 client) {
        return client.field_1772.field_2000;
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        String text = textProvider.apply(client);
        if (config.toggle("showBackground", true)) {
            int alpha = Math.round(config.number("backgroundOpacity", 0.45F, 0.0F, 1.0F) * 160.0F) << 24;
            GuiRenderUtils.fillRoundedRect(context, -3, -3, client.field_1772.method_1727(text) + 6, client.field_1772.field_2000 + 6, 4, alpha);
        }
        context.method_25303(client.field_1772, text, 0, 0, parseColor(config.choice("textColor", "FFFFFFFF"), 0xFFFFFFFF));
    }

    private static int parseColor(String value, int fallback) {
        try {
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
