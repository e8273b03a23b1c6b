/*
 * Previews what eating a food item would do. It adds food, saturation and predicted healing lines
 * to item tooltips, and draws flashing extra food, saturation and heart icons over the HUD bars.
 * Each of these paths builds one FoodPreview record through preview, from the local player's
 * current hunger and health and the food stack. The tooltip and render paths each check isEnabled
 * and their own config toggle first. renderFoodOverlay must refresh the shared foodIconYOffsets
 * through updateFoodIconOffsets before either food layer is drawn.
 */
package pl.elnelor.client.features.hud;

import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4174;
import net.minecraft.class_9334;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class FoodPreviewModule implements ClientModule {
	/**
	 * Sheet of saturation outline frames at source x 0, 9, 18 and 27 on row 0, addressed as a 256
	 * by 256 texture.
	 */
	private static final class_2960 OVERLAY_TEXTURE = class_2960.method_60655("elnelor", "textures/gui/food_overlay.png");
	private static final class_2960 FOOD_EMPTY = class_2960.method_60656("hud/food_empty");
	private static final class_2960 FOOD_EMPTY_HUNGER = class_2960.method_60656("hud/food_empty_hunger");
	private static final class_2960 FOOD_HALF = class_2960.method_60656("hud/food_half");
	private static final class_2960 FOOD_HALF_HUNGER = class_2960.method_60656("hud/food_half_hunger");
	private static final class_2960 FOOD_FULL = class_2960.method_60656("hud/food_full");
	private static final class_2960 FOOD_FULL_HUNGER = class_2960.method_60656("hud/food_full_hunger");
	private static final class_2960 HEART_CONTAINER = class_2960.method_60656("hud/heart/container");
	private static final class_2960 HEART_HARDCORE_CONTAINER = class_2960.method_60656("hud/heart/container_hardcore");
	private static final class_2960 HEART_HALF = class_2960.method_60656("hud/heart/half");
	private static final class_2960 HEART_HARDCORE_HALF = class_2960.method_60656("hud/heart/hardcore_half");
	private static final class_2960 HEART_FULL = class_2960.method_60656("hud/heart/full");
	private static final class_2960 HEART_HARDCORE_FULL = class_2960.method_60656("hud/heart/hardcore_full");
	/**
	 * Icons are 9 pixels wide but placed 8 apart, so neighbours overlap by one pixel.
	 */
	private static final int ICON_SIZE = 9;
	private static final int ICON_STEP = 8;
	private static final int OVERLAY_SHEET_SIZE = 256;
	/**
	 * Upper bound for both the food level and saturation in all preview arithmetic, giving 10
	 * icons of 2 points each.
	 */
	private static final int MAX_FOOD = 20;
	private final ElneLorConfig.ModuleConfig config;
	/**
	 * One vertical jitter per food icon, each -1, 0 or 1, and all 0 when no jitter applies; both
	 * food overlays read it.
	 */
	private final int[] foodIconYOffsets = new int[10];
	private final Random hudRandom = new Random();
	/**
	 * Tick the offsets were last computed for; MIN_VALUE forces a recompute on the first frame.
	 */
	private int foodOffsetsTick = Integer.MIN_VALUE;

	public FoodPreviewModule(ElneLorConfig.ModuleConfig config) {
		this.config = config;
	}

	@Override
	public String id() {
		return "food_preview";
	}

	@Override
	public class_2561 displayName() {
		return class_2561.method_43471("elnelor.module.food_preview");
	}

	@Override
	public class_2561 description() {
		return class_2561.method_43471("elnelor.module.food_preview.desc");
	}

	@Override
	public ModuleCategory category() {
		return ModuleCategory.HUD;
	}

	@Override
	public boolean isEnabled() {
		return config.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		config.setEnabled(enabled);
		// Persists the change at once through the shared config manager.
		ElneLorConfigManager.getInstance().save();
	}

	@Override
	public void onInitializeClient() {
		ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipType, lines) -> {
			if (!isEnabled() || !config.toggle("showTooltipDetails", true)) {
				return;
			}

			class_4174 food = stack.method_58694(class_9334.field_50075);
			if (food == null) {
				return;
			}

			lines.add(class_2561.method_43469("elnelor.food.tooltip.food", food.comp_2491()).method_27692(class_124.field_1080));
			lines.add(class_2561.method_43469("elnelor.food.tooltip.saturation", formatDecimal(food.comp_2492())).method_27692(class_124.field_1065));

			class_310 client = class_310.method_1551();
			// Healing depends on the local player's hunger and health, so that line needs a
			// player; the food and saturation lines do not.
			if (client.field_1724 != null) {
				FoodPreview preview = preview(client, stack);
				// Tiny amounts are hidden; renderHealthOverlay uses the same 0.05 threshold.
				if (preview != null && preview.healingHp() > 0.05F) {
					lines.add(class_2561.method_43469("elnelor.food.tooltip.healing", formatDecimal(preview.healingHp())).method_27692(class_124.field_1061));
				}
			}
		});
	}

	/**
	 * Summarises the held food, or returns the prompt when there is no player or no food in either
	 * hand.
	 */
	public String previewText(class_310 client) {
		FoodPreview preview = preview(client);
		if (preview == null) {
			return "Hold food";
		}
		return "+%d food, +%.1f sat, +%.1f HP".formatted(preview.foodGain(), preview.saturationGain(), preview.healingHp());
	}

	private FoodPreview preview(class_310 client) {
		if (client.field_1724 == null) {
			return null;
		}

		// foodStack may return the empty stack, which has no food component, so the overload below
		// returns null for it.
		return preview(client, foodStack(client));
	}

	/**
	 * Worked example: food 15, saturation 3.0, item giving 6 food and 7.2 saturation yields
	 * foodGain min(6, 20 - 15) = 5, postFood 20, saturationGain min(7.2, 20 - 3.0) = 7.2.
	 */
	private FoodPreview preview(class_310 client, class_1799 stack) {
		class_4174 food = stack.method_58694(class_9334.field_50075);
		if (food == null || client.field_1724 == null) {
			return null;
		}

		class_1702 hunger = client.field_1724.method_7344();
		int foodLevel = hunger.method_7586();
		float saturationLevel = hunger.method_7589();
		int foodGain = Math.max(0, Math.min(food.comp_2491(), MAX_FOOD - foodLevel));
		int postFood = Math.min(MAX_FOOD, foodLevel + food.comp_2491());
		// Saturation may not rise above the post-meal food level, so with saturation 18 and
		// postFood 20 the gain is only 2.0.
		float saturationGain = Math.max(0, Math.min(food.comp_2492(), postFood - saturationLevel));
		float healingHp = predictedHealingHp(client, postFood, foodGain, saturationGain);
		return new FoodPreview(foodLevel, saturationLevel, client.field_1724.method_6032(), foodGain, saturationGain, healingHp);
	}

	/**
	 * Main hand wins when both hands hold food; neither gives the empty stack.
	 */
	private class_1799 foodStack(class_310 client) {
		class_1799 mainHand = client.field_1724.method_6047();
		if (mainHand.method_58694(class_9334.field_50075) != null) {
			return mainHand;
		}

		class_1799 offHand = client.field_1724.method_6079();
		if (offHand.method_58694(class_9334.field_50075) != null) {
			return offHand;
		}

		return class_1799.field_8037;
	}

	// Natural regeneration only runs with a nearly full food bar.
	private static float predictedHealingHp(class_310 client, int postFood, int foodGain, float saturationGain) {
		float missingHealth = Math.max(0, client.field_1724.method_6063() - client.field_1724.method_6032());
		// Nothing is healed at full health or when the post-meal food level stays below 18.
		if (missingHealth <= 0 || postFood < MAX_FOOD - 2) {
			return 0;
		}

		// Half a point per saturation gained plus a quarter per food point, capped at missing
		// health; e.g. 2.0 saturation and 4 food give 1.0 + 1.0 = 2.0 HP.
		float regenBudget = saturationGain * 0.5F + foodGain * 0.25F;
		return Math.min(missingHealth, regenBudget);
	}

	public void renderFoodOverlay(class_332 context, class_1657 player, int top, int right) {
		if (!isEnabled()) {
			return;
		}

		class_1702 hunger = player.method_7344();
		float saturation = hunger.method_7589();
		class_310 client = class_310.method_1551();
		int ticks = client.field_1705.method_1738();
		updateFoodIconOffsets(player, ticks);

		// The current saturation outline is drawn at full alpha whenever its toggle is on, even
		// with no food held; the gain layers flash on top of it.
		if (config.toggle("showSaturationHud", true)) {
			drawSaturationOutline(context, right, top, saturation, 0, 1.0F, foodIconYOffsets);
		}

		FoodPreview preview = preview(client);
		if (preview == null) {
			return;
		}

		float flashAlpha = flashAlpha(ticks);
		boolean hungerEffect = player.method_6059(class_1294.field_5903);
		if (config.toggle("showFoodGain", true)) {
			drawFoodGain(context, right, top, preview.currentFood(), preview.foodGain(), hungerEffect, flashAlpha, foodIconYOffsets);
		}
		if (config.toggle("showSaturationGain", true)) {
			drawSaturationOutline(context, right, top, preview.currentSaturation(), preview.saturationGain(), flashAlpha, foodIconYOffsets);
		}
	}

	// Replays the HUD's random sequence so the overlay jitters in step with the vanilla food icons.
	private void updateFoodIconOffsets(class_1657 player, int ticks) {
		// Offsets change only when the HUD tick does, so every frame within a tick reuses them.
		if (foodOffsetsTick == ticks) {
			return;
		}

		foodOffsetsTick = ticks;
		Arrays.fill(foodIconYOffsets, 0);
		// Seeding from the tick makes the draws below identical for any frame of that tick.
		hudRandom.setSeed(ticks * 312871L);
		// Icon count is the two health values summed with the second rounded up, halved and
		// rounded up; e.g. 20 and 3 give ceil(23 / 2) = 12. Counts outside 0..1000 fall back to 0.
		int healthIcons = (int) Math.ceil((player.method_6063() + Math.ceil(player.method_6067())) / 2.0);
		if (healthIcons < 0 || healthIcons > 1000) {
			healthIcons = 0;
		}

		// At 4 health or less, one draw per heart icon is consumed first so the generator is at
		// the position the food icons read from.
		if (Math.ceil(player.method_6032()) <= 4.0) {
			for (int icon = healthIcons - 1; icon >= 0; icon--) {
				hudRandom.nextInt(2);
			}
		}

		class_1702 hunger = player.method_7344();
		int foodLevel = hunger.method_7586();
		// Jitter only happens with empty saturation and on ticks divisible by foodLevel * 3 + 1;
		// e.g. food 6 shakes every 19th tick, food 0 every tick.
		if (hunger.method_7589() <= 0.0F && ticks % (foodLevel * 3 + 1) == 0) {
			for (int icon = 0; icon < foodIconYOffsets.length; icon++) {
				foodIconYOffsets[icon] = hudRandom.nextInt(3) - 1;
			}
		}
	}

	/**
	 * lines is the vertical spacing between heart rows and is passed on as rowHeight.
	 */
	public void renderHealthOverlay(class_332 context, class_1657 player, int left, int top, int lines) {
		if (!isEnabled() || !config.toggle("showHealingPreview", true)) {
			return;
		}

		class_310 client = class_310.method_1551();
		FoodPreview preview = preview(client);
		if (preview == null || preview.healingHp() <= 0.05F) {
			return;
		}

		drawHealingGain(context, player, left, top, lines, preview.currentHealth(), preview.healingHp(), flashAlpha(client.field_1705.method_1738()));
	}

	private static void drawHealingGain(class_332 context, class_1657 player, int left, int top, int rowHeight, float currentHealth, float healingHp, float alpha) {
		// Works in half-heart points, two per icon. Health 13 healing 4 gives start 13, target 17,
		// icons 6 to 8, with icon 8 half since 8 * 2 + 1 = 17. The partly filled start icon is
		// redrawn whole. Target is capped at max health; rows wrap every 10 icons and stack
		// upward.
		int start = Math.max(0, (int) Math.ceil(currentHealth));
		int target = Math.min((int) Math.ceil(player.method_6063()), (int) Math.ceil(currentHealth + healingHp));
		boolean hardcore = player.method_73183().method_8401().method_152();
		int startIcon = Math.max(0, start / 2);
		int endIcon = Math.max(0, (int) Math.ceil(target / 2.0F));
		for (int icon = startIcon; icon < endIcon; icon++) {
			int x = left + icon % 10 * ICON_STEP;
			int y = top - icon / 10 * rowHeight;
			// Faint container at a quarter of the flash alpha, then the fill sprite at full flash
			// alpha.
			drawGuiSprite(context, hardcore ? HEART_HARDCORE_CONTAINER : HEART_CONTAINER, x, y, alpha * 0.25F);
			boolean half = icon * 2 + 1 == target;
			class_2960 sprite = hardcore
				? (half ? HEART_HARDCORE_HALF : HEART_HARDCORE_FULL)
				: (half ? HEART_HALF : HEART_FULL);
			drawGuiSprite(context, sprite, x, y, alpha);
		}
	}

	private static void drawFoodGain(class_332 context, int right, int top, int currentFood, int foodGain, boolean hungerEffect, float alpha, int[] yOffsets) {
		if (foodGain <= 0) {
			return;
		}

		// Icons run right to left from right. Food 15 gaining 4 gives target 19 and icons 7 to 9,
		// icon 9 half since 9 * 2 + 1 = 19.
		int targetFood = Math.min(MAX_FOOD, currentFood + foodGain);
		int startIcon = Math.max(0, currentFood / 2);
		int endIcon = Math.max(0, (int) Math.ceil(targetFood / 2.0F));
		for (int icon = startIcon; icon < endIcon; icon++) {
			int x = right - icon * ICON_STEP - ICON_SIZE;
			int y = top + yOffsets[icon];
			drawGuiSprite(context, hungerEffect ? FOOD_EMPTY_HUNGER : FOOD_EMPTY, x, y, alpha * 0.25F);
			boolean half = icon * 2 + 1 == targetFood;
			class_2960 sprite = hungerEffect
				? (half ? FOOD_HALF_HUNGER : FOOD_FULL_HUNGER)
				: (half ? FOOD_HALF : FOOD_FULL);
			drawGuiSprite(context, sprite, x, y, alpha);
		}
	}

	private static void drawSaturationOutline(class_332 context, int right, int top, float currentSaturation, float saturationGain, float alpha, int[] yOffsets) {
		// Clamped to 0..20, so no more than 10 icons are drawn and zero draws nothing.
		float targetSaturation = Math.clamp(currentSaturation + saturationGain, 0.0F, MAX_FOOD);
		if (targetSaturation <= 0.0F) {
			return;
		}

		// With no gain the whole outline from icon 0 is drawn; with a gain only from the current
		// level's icon onward.
		int startIcon = saturationGain == 0.0F ? 0 : Math.max(0, (int) (currentSaturation / 2.0F));
		int endIcon = Math.max(0, (int) Math.ceil(targetSaturation / 2.0F));
		for (int icon = startIcon; icon < endIcon; icon++) {
			// Frame picked from what remains for this icon; e.g. target 7.0 gives icons 0 to 3,
			// and icon 3 has 3.5 - 3 = 0.5, selecting the frame at x 9.
			float iconSaturation = targetSaturation / 2.0F - icon;
			int sourceX;
			if (iconSaturation >= 1.0F) {
				sourceX = ICON_SIZE * 3;
			} else if (iconSaturation > 0.5F) {
				sourceX = ICON_SIZE * 2;
			} else if (iconSaturation > 0.25F) {
				sourceX = ICON_SIZE;
			} else {
				sourceX = 0;
			}

			context.method_25291(
				class_10799.field_56883,
				OVERLAY_TEXTURE,
				right - icon * ICON_STEP - ICON_SIZE,
				top + yOffsets[icon],
				sourceX,
				0.0F,
				ICON_SIZE,
				ICON_SIZE,
				OVERLAY_SHEET_SIZE,
				OVERLAY_SHEET_SIZE,
				colorWithAlpha(alpha)
			);
		}
	}

	private static void drawGuiSprite(class_332 context, class_2960 sprite, int x, int y, float alpha) {
		context.method_71501(class_10799.field_56883, sprite, x, y, ICON_SIZE, ICON_SIZE, alpha);
	}

	private static float flashAlpha(int ticks) {
		// Triangle wave over 32 ticks: alpha rises from 0.20 at phase 0 to 0.95 at phase 16 and
		// back; floorMod keeps negative ticks in range.
		int phase = Math.floorMod(ticks, 32);
		float pulse = phase <= 16 ? phase / 16.0F : (32 - phase) / 16.0F;
		return 0.20F + pulse * 0.75F;
	}

	private static int colorWithAlpha(float alpha) {
		// Clamped alpha goes in the top byte over white; e.g. 0.5 gives 128, so 0x80FFFFFF.
		return (Math.round(Math.clamp(alpha, 0.0F, 1.0F) * 255.0F) << 24) | 0xFFFFFF;
	}

	private static String formatDecimal(float value) {
		// Locale.ROOT keeps a dot as the decimal separator whatever the user's locale.
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * State before eating plus the predicted gains, all computed by the two-argument preview.
	 */
	private record FoodPreview(int currentFood, float currentSaturation, float currentHealth, int foodGain, float saturationGain, float healingHp) {
	}
}
