/*
 * Draws a HUD readout of the current frame rate, reporting the text's width and line height as its
 * content size, with an optional translucent rounded backdrop and a configurable hex text color.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class FpsCounterModule extends AbstractHudModule {
	private final ElneLorConfig.HudElementConfig config;

	public FpsCounterModule(ElneLorConfig.HudElementConfig config) {
		super("fps_counter", "elnelor.module.fps_counter", config, 6, 6);
		this.config = config;
	}

	@Override
	public int contentWidth(class_310 client) {
		return client.field_1772.method_1727(label(client));
	}

	@Override
	public int contentHeight(class_310 client) {
		return client.field_1772.field_2000;
	}

	@Override
	protected void renderContent(class_332 context, class_310 client) {
		String text = label(client);
		if (config.toggle("showBackground", true)) {
			// Opacity, limited to 0–1, is scaled to 0–160 and shifted into the alpha byte; 0.45
			// gives 72, so the fill is 0x48000000.
			int alpha = Math.round(config.number("backgroundOpacity", 0.45F, 0.0F, 1.0F) * 160.0F) << 24;
			int width = client.field_1772.method_1727(text) + 6;
			int height = client.field_1772.field_2000 + 6;
			// Starting at -3 and adding 6 pads the text by 3 pixels on every side.
			GuiRenderUtils.fillRoundedRect(context, -3, -3, width, height, 4, alpha);
		}

		context.method_25303(client.field_1772, text, 0, 0, parseColor(config.choice("textColor", "FF9CFF9C"), 0xFF9CFF9C));
	}

	private static String label(class_310 client) {
		return "FPS: " + client.method_47599();
	}

	private static int parseColor(String value, int fallback) {
		try {
			// Parsing as a long accepts eight-digit values like FF9CFF9C that overflow int, then
			// the cast keeps the ARGB bits.
			return (int) Long.parseLong(value, 16);
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}
}
