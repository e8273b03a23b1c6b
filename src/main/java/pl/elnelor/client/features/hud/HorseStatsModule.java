/*
 * Shows the health, speed and jump of the horse under the crosshair as a text HUD element. lines
 * and editorLines both find the target through targetedHorse and format it with horseLines.
 * horseLines hands back its last list while the values and the formatting locale stay the same.
 * Width is the widest line; height gives each line the font height plus 2 pixels.
 */
package pl.elnelor.client.features.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1496;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_5134;

import pl.elnelor.client.config.ElneLorConfig;

public final class HorseStatsModule extends AbstractHudModule {
	/**
	 * Inputs of the last built list; cachedLocale starts null, so the first call always builds
	 * one.
	 */
	private double cachedHealth;
	private double cachedSpeed;
	private double cachedJump;
	private Locale cachedLocale;
	private List<String> cachedLines = List.of();

	public HorseStatsModule(ElneLorConfig.HudElementConfig config) {
		super("horse_stats", "elnelor.module.horse_stats", config, 6, 236);
	}

	@Override
	public int contentWidth(class_310 client) {
		return lines(client).stream().mapToInt(client.field_1772::method_1727).max().orElse(0);
	}

	@Override
	public int contentHeight(class_310 client) {
		return lines(client).size() * (client.field_1772.field_2000 + 2);
	}

	@Override
	public int editorContentWidth(class_310 client) {
		// The 80 fallback applies only to an empty list, and editorLines always returns at least
		// two lines.
		return editorLines(client).stream().mapToInt(client.field_1772::method_1727).max().orElse(80);
	}

	@Override
	public int editorContentHeight(class_310 client) {
		return editorLines(client).size() * (client.field_1772.field_2000 + 2);
	}

	@Override
	protected void renderContent(class_332 context, class_310 client) {
		int y = 0;
		for (String line : lines(client)) {
			context.method_25303(client.field_1772, line, 0, y, 0xFFFFFFFF);
			y += client.field_1772.field_2000 + 2;
		}
	}

	@Override
	public void renderInEditor(class_332 context, class_310 client) {
		// Applies position and scale itself and pops the matrix afterwards so later drawing is
		// unaffected.
		context.method_51448().pushMatrix();
		context.method_51448().translate(x(), y());
		context.method_51448().scale(scale(), scale());
		renderLines(context, client, editorLines(client));
		context.method_51448().popMatrix();
	}

	private List<String> lines(class_310 client) {
		class_1496 horse = targetedHorse(client);
		if (horse == null) {
			return List.of();
		}
		return horseLines(horse);
	}

	private List<String> editorLines(class_310 client) {
		class_1496 horse = targetedHorse(client);
		if (horse == null) {
			// The editor shows a placeholder so the element stays visible and sized without a
			// target.
			return List.of("Horse Stats", "Look at a horse");
		}
		return horseLines(horse);
	}

	private List<String> horseLines(class_1496 horse) {
		double health = horse.method_6063();
		// Attribute values scaled to blocks per second and jump height in blocks.
		double speed = horse.method_45325(class_5134.field_23719) * 43.17;
		double jump = horse.method_45325(class_5134.field_23728) * 5.5;
		Locale locale = Locale.getDefault(Locale.Category.FORMAT);
		// The cache is reused only when all three values and the locale match exactly; a new
		// default locale rebuilds because the number formatting depends on it.
		if (health == cachedHealth && speed == cachedSpeed && jump == cachedJump && locale.equals(cachedLocale)) {
			return cachedLines;
		}

		List<String> lines = new ArrayList<>();
		lines.add("Horse Stats");
		lines.add("Health: %.0f HP".formatted(health));
		lines.add("Speed: %.1f m/s (%s)".formatted(speed, speedRank(speed)));
		lines.add("Jump: %.1f blocks".formatted(jump));
		cachedHealth = health;
		cachedSpeed = speed;
		cachedJump = jump;
		cachedLocale = locale;
		// Cached as an immutable copy so callers cannot alter the stored list.
		cachedLines = List.copyOf(lines);
		return cachedLines;
	}

	private static void renderLines(class_332 context, class_310 client, List<String> lines) {
		int y = 0;
		for (String line : lines) {
			context.method_25303(client.field_1772, line, 0, y, 0xFFFFFFFF);
			y += client.field_1772.field_2000 + 2;
		}
	}

	private static class_1496 targetedHorse(class_310 client) {
		// Only an entity hit on a class_1496 counts; block hits and misses give null.
		if (!(client.field_1765 instanceof class_3966 hit) || !(hit.method_17782() instanceof class_1496 horse)) {
			return null;
		}
		return horse;
	}

	private static String speedRank(double speed) {
		// Bands on blocks per second: under 8, 8 to under 11, 11 to under 14, then 14 and up; e.g.
		// 9.7 is Average.
		if (speed < 8.0) {
			return "Slow";
		}
		if (speed < 11.0) {
			return "Average";
		}
		if (speed < 14.0) {
			return "Fast";
		}
		return "Very Fast";
	}
}
