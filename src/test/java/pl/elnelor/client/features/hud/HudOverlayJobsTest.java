/*
 * Checks the status effects list, the moved scoreboard sidebar and the food preview by drawing
 * frames and comparing the recorded draws (kind, text or texture, position, tint, pose) with
 * expected values. Each test first calls only(...) from HudTestBase to switch on just the modules
 * under test. It changes options through toggle, choice and place so they are put back afterwards.
 * It sets player state directly: the statusEffects map, health, the hunger manager and inventory
 * slots. The last test switches every HUD module off and expects only vanilla draws and an empty
 * tooltip.
 */
package pl.elnelor.client.features.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_6880;
import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.junit.jupiter.api.Test;

import pl.elnelor.GameHost;

/** J22–J24 (status effects, scoreboard, food preview: the in-game HUD paths the mixins hook) and every HUD module switched off. */
class HudOverlayJobsTest extends HudTestBase {
    /**
     * A holder for an effect type keyed only by its translation key; the tests expect it drawn as
     * Speed with the mob_effect/speed sprite.
     */
    private static final class_6880<class_1291> SPEED = class_6880.method_40223(new class_1291("effect.minecraft.speed"));

    /**
     * Puts the effect into the player's map keyed by type, so a second call with the same type
     * replaces the first.
     */
    private void effect(class_6880<class_1291> type, int duration, int amplifier) {
        player.statusEffects.put(type, new class_1293(type, duration, amplifier));
    }

    @Test
    void statusEffectsHudListsEffectsByNameWithLevelAndTimeInsteadOfTheVanillaOverlay() {
        only("status_effects_hud");
        toggle(config().getStatusEffectsHud(), "showAmplifier", true, true);
        toggle(config().getStatusEffectsHud(), "showDuration", true, true);
        choice(config().getStatusEffectsHud(), "displayMode", "VERTICAL");
        effect(SPEED, 1250, 1);
        effect(class_1294.field_5903, -1, 0);
        class_332 frame = GameHost.frame();
        assertEquals(List.of("Hunger@23,0", "\u221e@23,10", "Speed II@23,26", "1:02@23,36"), frame.drawn.stream()
                .filter(d -> d.kind().equals("text")).map(d -> d.text() + "@" + d.x1() + "," + d.y1()).toList());
        assertEquals(List.of("minecraft:mob_effect/hunger@0,2", "minecraft:mob_effect/speed@0,28"), frame.drawn.stream()
                .filter(d -> d.kind().equals("sprite") && d.texture().toString().contains("mob_effect"))
                .map(d -> d.texture() + "@" + d.x1() + "," + d.y1()).toList());
    }

    @Test
    void statusEffectLevelsAndTimesPastTheirRangesAndAnEffectGainedLater() {
        only("status_effects_hud");
        toggle(config().getStatusEffectsHud(), "showAmplifier", true, true);
        toggle(config().getStatusEffectsHud(), "showDuration", true, true);
        effect(SPEED, 20 * 60 * 60 * 10, 5);
        // 720000 ticks are 36000 s, drawn as 600:00, and amplifier 5 is drawn with digits as Speed
        // 6.
        List<String> texts = GameHost.texts(GameHost.frame());
        assertEquals(List.of("Speed 6", "600:00"), texts);
        effect(SPEED, 20 * 60 * 60 * 10 + 1, 4);
        effect(class_1294.field_5903, 40, 0);
        GameHost.tick();
        assertEquals(List.of("Hunger", "0:02", "Speed V", "\u221e"), GameHost.texts(GameHost.frame()));
    }

    @Test
    void scoreboardHudMovesAndScalesTheVanillaSidebar() {
        only("scoreboard_hud");
        List<String> sidebar = GameHost.client().field_1705.sidebar;
        // The sidebar list belongs to the shared HUD object, so clearing it is registered before
        // it is filled.
        later(sidebar::clear);
        sidebar.addAll(List.of("Kills", "Steve: 5"));
        place(element("scoreboard_hud"), 20, 30, 2.0F);
        int width = GameHost.client().method_22683().method_4486(), height = GameHost.client().method_22683().method_4502();
        // where the vanilla sidebar puts its title, and the default spot the module measures its offset from
        Vector2f vanilla = new Vector2f(width - 6 * "Steve: 5".length() - 3, (height - 2 * 9) / 2);
        Vector2f from = new Vector2f(width - 150 - 4, (height - 82) / 2);
        // vanilla minus from is (103, 32) for any window size, because (h - 18) / 2 and (h - 82) /
        // 2 differ by exactly 32 in integer division. Doubled and added to (20, 30), this puts
        // Kills at (226, 94).
        assertEquals(new Vector2f(20, 30).add(vanilla.sub(from).mul(2)), at(text(GameHost.frame(), "Kills")));
    }

    @Test
    void foodPreviewTooltipShowsFoodSaturationAndHealing() {
        only("food_preview");
        toggle(config().getFoodPreview(), "showTooltipDetails", true, true);
        hungry(14.0F, 20.0F);
        List<class_2561> lines = new ArrayList<>();
        ItemTooltipCallback.EVENT.invoker().getTooltip(new class_1799(class_1802.field_8176), null, null, lines);
        // beef: 8 food, 12.8 saturation; 15 + 8 fills the bar, so 6 missing HP regenerate
        assertEquals(List.of("Food: 8", "Saturation: 12.8", "Healing: 6.0 HP"), lines.stream().map(class_2561::getString).toList());
    }

    @Test
    void foodPreviewFlashesTheFoodSaturationAndHeartsTheHeldFoodWouldGive() {
        only("food_preview");
        foodHud();
        hungry(14.0F, 20.0F);
        player.inventory.method_5447(0, new class_1799(class_1802.field_8176));
        class_332 frame = GameHost.frame();
        // Preview icons are the draws tinted with something other than -1 on the row at top. Food
        // icons count from the right edge at 8 px each plus 9, and hearts count from the left edge
        // 8 px apart.
        int left = frame.method_51421() / 2 - 91, right = frame.method_51421() / 2 + 91, top = frame.method_51443() - 39;
        // food 15 -> 20: icons 7-9; saturation 0 -> 12.8: icons 0-6; health 14 -> 20: hearts 7-9
        assertEquals(List.of(right - 7 * 8 - 9, right - 8 * 8 - 9, right - 9 * 8 - 9), flashing(frame, "minecraft:hud/food_full", top));
        // Saturation 12.8 covers icons 0-6, so the overlay texture is drawn seven times.
        assertEquals(7, drawn(frame, "texture", "elnelor:textures/gui/food_overlay.png").size());
        assertEquals(List.of(left + 7 * 8, left + 8 * 8, left + 9 * 8), flashing(frame, "minecraft:hud/heart/full", top));
    }

    @Test
    void foodPreviewHeartsOnTheSecondRowHungerIconsAndFoodInTheOffHand() {
        only("food_preview");
        foodHud();
        hungry(24.0F, 40.0F);
        // Slot 40 holds the food here, the slot the test name calls the off hand.
        player.inventory.method_5447(40, new class_1799(class_1802.field_8176));
        effect(class_1294.field_5903, 100, 0);
        class_332 frame = GameHost.frame();
        // Preview hearts are the full-heart sprites tinted with a colour other than -1.
        List<class_332.Drawn> hearts = frame.drawn.stream().filter(d -> d.color() != -1 && String.valueOf(d.texture()).equals("minecraft:hud/heart/full")).toList();
        assertEquals(4, hearts.size()); // health 24 -> 31.65 of 40: hearts 12-15, on the second row
        for (class_332.Drawn heart : hearts) {
            // Each preview heart must sit exactly on a vanilla container heart that is drawn
            // untinted.
            assertTrue(drawn(frame, "sprite", "minecraft:hud/heart/container").stream()
                    .anyMatch(slot -> slot.color() == -1 && slot.x1() == heart.x1() && slot.y1() == heart.y1()), "over a vanilla heart: " + heart);
        }
        // With the hunger effect active, the three flashing food icons use the food_full_hunger
        // sprite.
        assertEquals(3, drawn(frame, "sprite", "minecraft:hud/food_full_hunger").size());
    }

    /**
     * Turns on the four preview options, each recorded for undo. Runs one more tick when the HUD
     * tick count is a multiple of 15 * 3 + 1 = 46.
     */
    private void foodHud() {
        for (String key : new String[]{"showSaturationHud", "showFoodGain", "showSaturationGain", "showHealingPreview"}) {
            toggle(config().getFoodPreview(), key, true, true);
        }
        if (GameHost.client().field_1705.ticks % (15 * 3 + 1) == 0) GameHost.tick(); // a tick on which the empty-saturation food bar does not jitter
    }

    /**
     * Food 15 and saturation 0 are the same for every caller, so the expected previews depend only
     * on health, its maximum and the held item.
     */
    private void hungry(float health, float maxHealth) {
        player.health = health;
        player.maxHealth = maxHealth;
        player.hungerManager.foodLevel = 15;
        player.hungerManager.saturationLevel = 0.0F;
    }

    /**
     * Returns, in draw order, the x positions of the tinted draws of this sprite on row y.
     */
    private static List<Integer> flashing(class_332 frame, String sprite, int y) {
        return drawn(frame, "sprite", sprite).stream().filter(d -> d.color() != -1 && d.y1() == y).map(class_332.Drawn::x1).toList();
    }

    @Test
    void switchedOffHudModulesDrawNothingAndLeaveTheVanillaHudAsItIs() {
        // With no ids, every HUD module, food preview and safe FPS boost are switched off.
        only();
        List<String> sidebar = GameHost.client().field_1705.sidebar;
        later(sidebar::clear);
        sidebar.add("Kills");
        hungry(14.0F, 20.0F);
        player.inventory.method_5447(0, new class_1799(class_1802.field_8176));
        effect(SPEED, 200, 1);
        // The sidebar, hunger, held food, Speed and 60 FPS would give a module something to draw
        // if it were on.
        GameHost.client().currentFps = 60;
        class_332 frame = GameHost.frame();
        // Every draw must use the identity pose, be a fill or untinted, and use no elnelor:
        // texture.
        assertTrue(frame.drawn.stream().allMatch(d -> d.pose().equals(new Matrix3x2f()) && (d.kind().equals("fill") || d.color() == -1)
                && !String.valueOf(d.texture()).startsWith("elnelor:")), "only the vanilla HUD draws");
        assertEquals(List.of("Kills"), GameHost.texts(frame));
        assertEquals(1, drawn(frame, "sprite", "minecraft:mob_effect/speed").size());
        List<class_2561> lines = new ArrayList<>();
        ItemTooltipCallback.EVENT.invoker().getTooltip(new class_1799(class_1802.field_8176), null, null, lines);
        // With food preview off, the tooltip callback adds no lines.
        assertEquals(List.of(), lines);
    }
}
