/*
 * Tests the HUD modules that draw text or items from client state: FPS, clicks per second, armour,
 * inventory preview, hotbar key hints, ping, coordinates, direction, held-item durability, memory,
 * session time, item counters, reach, horse stats and mob health. Each test switches on only its
 * modules and sets the player or client fields it needs directly (currentFps, inventory slots,
 * position, yaw, latency, field_1765). It then draws a frame and checks the drawn texts, positions
 * or colours. Option changes go through helpers that register undo actions, so the shared config
 * is restored after each test.
 */
package pl.elnelor.client.features.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1496;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;
import org.joml.Vector2f;
import org.junit.jupiter.api.Test;

import pl.elnelor.GameHost;
import pl.elnelor.client.config.ArmorDurabilityDisplayMode;
import pl.elnelor.client.config.ArmorHudLayout;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.InventoryPreviewMode;

/** J7–J21: the HUD modules that draw text and items from the client's state. */
class HudTextJobsTest extends HudTestBase {
    /**
     * Entity types built from a translation key and a size; the zombie's width of 0.6 puts its box
     * faces 0.3 from its x in the reach test.
     */
    private static final class_1299<class_1308> ZOMBIE = new class_1299<>("entity.minecraft.zombie", 0.6F, 1.95F);
    private static final class_1299<class_1496> HORSE = new class_1299<>("entity.minecraft.horse", 1.4F, 1.6F);

    private class_332 frame() {
        return GameHost.frame();
    }

    @Test
    void fpsCounterDrawsTheClientsFpsAtItsPlaceAndScale() {
        only("fps_counter");
        choice(config().getFpsCounter(), "textColor", "");
        place(element("fps_counter"), 30, 40, 2.0F);
        GameHost.client().currentFps = 87;
        class_332.Drawn fps = text(frame(), "FPS: 87");
        assertEquals(0xFF9CFF9C, fps.color());
        // At scale 2 the draw's origin maps to the placed point (30, 40), and the pose's m00 holds
        // the scale.
        assertEquals(new Vector2f(30, 40), at(fps));
        assertEquals(2.0F, fps.pose().m00());
    }

    @Test
    void cpsCounterCountsPressesOfTheLastSecondInEachMode() throws InterruptedException {
        only("cps_counter");
        ElneLorConfig.HudElementConfig cps = config().getCpsCounter();
        toggle(cps, "showLeftClick", true, true);
        // Waits past the one-second window so clicks from earlier tests no longer count.
        Thread.sleep(1100);
        GameHost.click(10, 10);
        GameHost.click(10, 10);
        // The click with button 1 is counted in the second number, so TOTAL adds both to 3 and
        // COMPACT shows 2 | 1.
        GameHost.click(10, 10, 1);
        choice(cps, "displayMode", "TOTAL");
        assertTrue(GameHost.drewText(frame(), "CPS: 3"));
        // A click made while the module is off is not counted, so the display stays 2 | 1.
        GameHost.enable("cps_counter", false);
        GameHost.click(10, 10);
        GameHost.enable("cps_counter", true);
        choice(cps, "displayMode", "COMPACT");
        text(frame(), "2 | 1");
        // With showLeftClick off the first number reads 0, and after another 1100 ms both counts
        // have left the window.
        toggle(cps, "showLeftClick", true, false);
        text(frame(), "0 | 1");
        Thread.sleep(1100);
        text(frame(), "0 | 0");
    }

    @Test
    void armorHudShowsEachSlotWithTheDurabilityLeft() {
        only("armor_hud");
        ElneLorConfig.ArmorHudConfig armor = config().getArmorHud();
        armorSettings(armor, ArmorHudLayout.HORIZONTAL, ArmorDurabilityDisplayMode.PERCENT, true);
        class_1799 chestplate = new class_1799(class_1802.field_8058);
        // Damage 128 of 528 leaves 400, and 400 * 100 / 528 = 75.76 rounds to 76%.
        chestplate.damage = 128;
        player.inventory.method_5447(38, chestplate);
        class_332 frame = frame();
        class_332.Drawn item = drawn(frame, "item", "item.minecraft.diamond_chestplate").getFirst();
        assertEquals(List.of(41, 3), List.of(item.x1(), item.y1()));
        int percent = Math.round((528 - 128) * 100.0F / 528);
        class_332.Drawn durability = text(frame, percent + "%");
        assertEquals(List.of(58, 3), List.of(durability.x1(), durability.y1()));
        // The three empty slots each draw a dash, at x 7, 87 and 127, 40 px apart, with the
        // chestplate's slot between the first two.
        assertEquals(List.of(7, 87, 127), drawn(frame, "text", "-").stream().map(class_332.Drawn::x1).toList());
    }

    @Test
    void armorBarColourFollowsTheDurabilityLevelAndEmptySlotsCanBeHidden() {
        only("armor_hud");
        ElneLorConfig.ArmorHudConfig armor = config().getArmorHud();
        armorSettings(armor, ArmorHudLayout.HORIZONTAL, ArmorDurabilityDisplayMode.BAR, false);
        class_1799 chestplate = new class_1799(class_1802.field_8058);
        player.inventory.method_5447(38, chestplate);
        // remaining 528 = 100 % green, 317 = 60 % yellow, 132 = 25 % red; the bar is 18 px at 100 %
        int[][] levels = {{528, 0xFF55FF55, 18}, {317, 0xFFFFFF55, 11}, {132, 0xFFFF5555, 5}};
        for (int[] level : levels) {
            // The bar is 18 px scaled by the share left: 18 * 317 / 528 = 10.8 gives 11, and 18 *
            // 132 / 528 = 4.5 gives 5.
            chestplate.damage = 528 - level[0];
            class_332 frame = frame();
            // Exactly one draw has the level's colour: the bar from x 58 to 58 + width, between y
            // 14 and 18.
            assertEquals(List.of(List.of(58, 14, 58 + level[2], 18)), frame.drawn.stream().filter(d -> d.color() == level[1])
                    .map(d -> List.of(d.x1(), d.y1(), d.x2(), d.y2())).toList());
            assertTrue(frame.drawn.stream().noneMatch(d -> d.kind().equals("text")), "BAR draws no number and empty slots are hidden");
        }
        // Needs no undo of its own, because armorSettings already registered restoring the
        // original mode.
        armor.setDisplayMode(ArmorDurabilityDisplayMode.NUMBER_AND_BAR);
        // The damage still leaves 132 from the last pass of the loop.
        text(frame(), "132");
    }

    /**
     * Saves the layout, mode and empty-slot option, then registers one undo that restores all
     * three.
     */
    private void armorSettings(ElneLorConfig.ArmorHudConfig armor, ArmorHudLayout layout, ArmorDurabilityDisplayMode mode, boolean showEmpty) {
        ArmorHudLayout wasLayout = armor.getLayout();
        ArmorDurabilityDisplayMode wasMode = armor.getDisplayMode();
        boolean wasEmpty = armor.isShowEmptySlots();
        later(() -> { armor.setLayout(wasLayout); armor.setDisplayMode(wasMode); armor.setShowEmptySlots(wasEmpty); });
        armor.setLayout(layout);
        armor.setDisplayMode(mode);
        armor.setShowEmptySlots(showEmpty);
    }

    @Test
    void inventoryPreviewDrawsTheHotbarWithStackCounts() {
        only("inventory_preview");
        inventorySettings(InventoryPreviewMode.HOTBAR_ONLY, true);
        player.inventory.method_5447(0, new class_1799(class_1802.field_8288));
        player.inventory.method_5447(2, new class_1799(class_1802.field_8107, 5));
        player.inventory.method_5447(9, new class_1799(class_1802.field_8634, 3));
        class_332 frame = frame();
        // Slots are 18 px apart starting at x 2, so slot 2 lands at 2 + 2 * 18 = 38. The single
        // totem gets no count overlay, and slot 9 lies outside the hotbar.
        assertEquals(List.of("item:item.minecraft.totem_of_undying@2,2", "item:item.minecraft.arrow@38,2", "item_overlay:5@38,2"), items(frame));
    }

    @Test
    void inventoryPreviewModeChoosesTheRowsAndCountsCanBeHidden() {
        only("inventory_preview");
        ElneLorConfig.InventoryPreviewConfig preview = inventorySettings(InventoryPreviewMode.MAIN_INVENTORY, true);
        player.inventory.method_5447(2, new class_1799(class_1802.field_8107, 5));
        player.inventory.method_5447(9, new class_1799(class_1802.field_8634, 3));
        // MAIN_INVENTORY draws slot 9 in the first cell and leaves hotbar slot 2 out.
        assertEquals(List.of("item:item.minecraft.ender_pearl@2,2", "item_overlay:3@2,2"), items(frame()));
        preview.setMode(InventoryPreviewMode.HOTBAR_AND_MAIN);
        preview.setShowStackCount(false);
        // HOTBAR_AND_MAIN puts the main rows 18 px below the hotbar, at y 20, and with counts off
        // no item_overlay draws remain.
        assertEquals(List.of("item:item.minecraft.arrow@38,2", "item:item.minecraft.ender_pearl@2,20"), items(frame()));
    }

    private ElneLorConfig.InventoryPreviewConfig inventorySettings(InventoryPreviewMode mode, boolean counts) {
        ElneLorConfig.InventoryPreviewConfig preview = config().getInventoryPreview();
        InventoryPreviewMode wasMode = preview.getMode();
        boolean wasCounts = preview.isShowStackCount();
        later(() -> { preview.setMode(wasMode); preview.setShowStackCount(wasCounts); });
        preview.setMode(mode);
        preview.setShowStackCount(counts);
        return preview;
    }

    /**
     * Keeps both item and item_overlay draws; the text holds the item key or the count.
     */
    private static List<String> items(class_332 frame) {
        return frame.drawn.stream().filter(d -> d.kind().startsWith("item"))
                .map(d -> d.kind() + ":" + d.text() + "@" + d.x1() + "," + d.y1()).toList();
    }

    @Test
    void hotbarKeyHintsShowEachSlotsKeyOverTheHotbarAndAnUnboundOneAsADash() {
        only("hotbar_key_hints");
        HudElement hints = element("hotbar_key_hints");
        // Places the hints at the hotbar's corner: 182 px wide, centred, 22 px above the bottom.
        int left = (GameHost.client().method_22683().method_4486() - 182) / 2;
        int top = GameHost.client().method_22683().method_4502() - 22;
        place(hints, left, top, 1.0F);
        class_304[] keys = GameHost.client().field_1690.field_1852;
        class_304 ninth = keys[8];
        later(() -> keys[8] = ninth);
        // A binding with code -1, for which the test expects a dash; the saved ninth key is put
        // back after the test.
        keys[8] = new class_304("key.hotbar.9", class_3675.class_307.field_1668, -1, null);
        class_332 frame = frame();
        for (int slot = 0; slot < 9; slot++) {
            class_332.Drawn key = text(frame, slot < 8 ? String.valueOf(slot + 1) : "-");
            // Slot n is expected 20 + 20 * n px from the left, minus 6 * 0.65 = 3.9 px, and is
            // compared within 0.01 because the scaling is done in floats.
            Vector2f expected = new Vector2f(left + 20 + slot * 20 - 6 * 0.65F, top + 2);
            assertTrue(at(key).equals(expected, 0.01F), key + " at " + at(key));
        }
    }

    @Test
    void pingDisplayAndHelperShowTheSmoothedLatencyAndItsQuality() throws InterruptedException {
        only("ping_display", "ping_helper");
        net.minecraft.class_634 handler = player.field_3944;
        class_640 entry = handler.method_2871(player.uuid);
        // The expected values fit a quarter step toward each new latency: 40 + (240 - 40) / 4 =
        // 90, then 90 + (240 - 90) / 4 = 127.5, shown as 128.
        String[] expected = {"N/A", "40 ms (good)", "90 ms (medium)", "128 ms (high)"};
        int[] latency = {0, 40, 240, 240};
        for (int sample = 0; sample < expected.length; sample++) {
            // Sample 0 clears field_3944 so that both modules show N/A; the later samples restore
            // the handler.
            player.field_3944 = sample == 0 ? null : handler;
            entry.latency = latency[sample];
            Thread.sleep(1010);
            class_332 frame = frame();
            text(frame, "Ping: " + expected[sample]);
            text(frame, "Ping Helper: Ping: " + expected[sample]);
        }
    }

    @Test
    void coordinatesAreTheFlooredPosition() {
        only("coordinates");
        player.x = -3.5;
        player.y = 64.99;
        player.z = 10.2;
        // Each coordinate is floored: -3.5 gives -4, 64.99 gives 64, and 10.2 gives 10.
        text(frame(), "XYZ: -4 / 64 / 10");
    }

    @Test
    void directionAndCompassNameTheWayThePlayerFacesWrappingTheYaw() {
        only("direction", "compass_overlay");
        // Yaw wraps into 0-360: -90 reads as 270, and -405 + 720 reads as 315.
        player.yaw = -90.0F;
        class_332 frame = frame();
        text(frame, "Direction: E (270\u00b0)");
        text(frame, "Compass: W  NW  N  NE  E  | E");
        player.yaw = 350.0F;
        text(frame(), "Direction: S (350\u00b0)");
        player.yaw = -405.0F;
        text(frame(), "Direction: SE (315\u00b0)");
    }

    @Test
    void heldItemDurabilityShowsWhatIsLeftOrNAWithoutADamageableItem() {
        only("held_item_durability");
        class_1799 sword = new class_1799(class_1802.field_8802);
        sword.damage = 561;
        player.inventory.method_5447(0, sword);
        // Damage 561 of 1561 leaves 1000, and 1000 * 100 / 1561 = 64.06 gives 64%. An item without
        // durability and the empty stack both read N/A.
        text(frame(), "Durability: 1000 (" + Math.round(1000 * 100.0F / 1561) + "%)");
        player.inventory.method_5447(0, new class_1799(class_1802.field_8279));
        text(frame(), "Durability: N/A");
        player.inventory.method_5447(0, class_1799.field_8037);
        text(frame(), "Durability: N/A");
    }

    @Test
    void memoryUsageShowsUsedAndMaximumHeap() {
        only("memory_usage");
        Matcher ram = match("RAM: (\\d+) / (\\d+) MB", frame());
        // maxMemory in bytes divided by 1048576 gives the megabytes expected as the second number.
        long max = Runtime.getRuntime().maxMemory() / 1_048_576L;
        assertEquals(max, Long.parseLong(ram.group(2)));
        assertTrue(Long.parseLong(ram.group(1)) > 0 && Long.parseLong(ram.group(1)) <= max);
    }

    @Test
    void sessionTimerCountsTheTimeSinceStart() {
        only("session_timer");
        Matcher session = match("Session: (\\d\\d):(\\d\\d):(\\d\\d)", frame());
        long seconds = Long.parseLong(session.group(1)) * 3600 + Long.parseLong(session.group(2)) * 60 + Long.parseLong(session.group(3));
        // The seconds field must be below 60, and the whole time must not exceed the JVM's uptime.
        assertTrue(Long.parseLong(session.group(3)) < 60 && seconds <= ManagementFactory.getRuntimeMXBean().getUptime() / 1000, session.group());
    }

    private static Matcher match(String pattern, class_332 frame) {
        List<String> texts = GameHost.texts(frame);
        // A single text is matched as it is; with more or no texts the list's string form is
        // matched instead, which fails the assertion and prints every text.
        Matcher matcher = Pattern.compile(pattern).matcher(texts.size() == 1 ? texts.getFirst() : texts.toString());
        assertTrue(matcher.matches(), texts.toString());
        return matcher;
    }

    @Test
    void countersAddUpTotemsArrowsAndPearlsInEverySlot() {
        only("totem_counter", "arrow_counter", "pearl_counter");
        player.inventory.method_5447(0, new class_1799(class_1802.field_8288));
        player.inventory.method_5447(40, new class_1799(class_1802.field_8288));
        player.inventory.method_5447(9, new class_1799(class_1802.field_8107, 64));
        player.inventory.method_5447(35, new class_1799(class_1802.field_8107, 10));
        player.inventory.method_5447(1, new class_1799(class_1802.field_8634, 16));
        player.inventory.method_5447(20, new class_1799(class_1802.field_8634, 3));
        player.inventory.method_5447(2, new class_1799(class_1802.field_8802));
        // Slots 0 and 40 give 2 totems, 64 + 10 = 74 arrows and 16 + 3 = 19 pearls; the item in
        // slot 2 adds to none of them.
        assertEquals(List.of("Totems: 2", "Arrows: 74", "Pearls: 19"), GameHost.texts(frame()));
    }

    @Test
    void reachDisplayShowsTheDistanceToTheBoxOfTheEntityTheLocalPlayerHit() {
        only("reach_display");
        class_1308 zombie = mob(3.0, 64.0, 0.0);
        player.y = 64.0;
        hit(player, zombie);
        // from the eye (0, 65.62, 0) to the nearest face of the zombie's box, x = 3 - 0.3
        text(frame(), "Reach: 2.70 m");
        // A hit by another player, and a hit in a world whose isClient is false, must both leave
        // the reading at 2.70 m.
        class_746 other = new class_746((class_638) player.world, player.field_3944);
        hit(other, mob(0.0, 64.0, 5.0));
        class_638 server = new class_638();
        server.isClient = false;
        player.world = server;
        hit(player, mob(0.0, 64.0, 4.0));
        text(frame(), "Reach: 2.70 m");
    }

    private static void hit(class_746 attacker, class_1308 target) {
        // Fires the attack callback with the attacker's world, hand field_5808, the target and a
        // class_3966 built for it.
        AttackEntityCallback.EVENT.invoker().interact(attacker, attacker.world, class_1268.field_5808, target, new class_3966(target));
    }

    private class_1308 mob(double x, double y, double z) {
        class_1308 mob = new class_1308(ZOMBIE, player.world);
        mob.x = x;
        mob.y = y;
        mob.z = z;
        return mob;
    }

    @Test
    void horseStatsShowTheTargetedHorsesAttributes() {
        only("horse_stats");
        class_1496 horse = horse(0.3);
        horse.maxHealth = 26.0F;
        horse.attributes.put(class_5134.field_23728, 0.6);
        GameHost.client().field_1765 = new class_3966(horse);
        // Speed is shown as attribute * 43.17, so 0.3 gives 12.951, drawn as 13.0. Jump is shown
        // as attribute * 5.5, so 0.6 gives 3.3. Both go through %.1f.
        assertEquals(List.of("Horse Stats", "Health: 26 HP", "Speed: %.1f m/s (Fast)".formatted(0.3 * 43.17),
                "Jump: %.1f blocks".formatted(0.6 * 5.5)), GameHost.texts(frame()));
    }

    @Test
    void horseStatsRankTheSpeedAndDrawNothingWithoutAHorse() {
        only("horse_stats");
        // 0.15, 0.2 and 0.33 fall into Slow, Average and Very Fast, while 0.3 in the test above
        // was Fast.
        double[] speeds = {0.15, 0.2, 0.33};
        String[] ranks = {"Slow", "Average", "Very Fast"};
        for (int i = 0; i < speeds.length; i++) {
            GameHost.client().field_1765 = new class_3966(horse(speeds[i]));
            text(frame(), "Speed: %.1f m/s (%s)".formatted(speeds[i] * 43.17, ranks[i]));
        }
        // A non-horse target and no target at all both draw no text.
        GameHost.client().field_1765 = new class_3966(mob(0, 0, 0));
        assertTrue(GameHost.texts(frame()).isEmpty());
        GameHost.client().field_1765 = null;
        assertTrue(GameHost.texts(frame()).isEmpty());
    }

    private class_1496 horse(double speed) {
        class_1496 horse = new class_1496(HORSE, player.world);
        horse.attributes.put(class_5134.field_23719, speed);
        return horse;
    }

    @Test
    void mobHealthShowsTheTargetedMobsNameAndHealth() {
        only("mob_health");
        class_1308 zombie = mob(2, 64, 0);
        zombie.health = 13.5F;
        GameHost.client().field_1765 = new class_3966(zombie);
        // The name comes from the type's key and the health is shown against 20; a custom name
        // replaces the type's name.
        text(frame(), "Zombie 13.5/20");
        zombie.customName = class_2561.method_43470("Bob");
        text(frame(), "Bob 13.5/20");
    }

    @Test
    void mobHealthDrawsNothingForAnInvisibleOrDeadMobAPlayerOrNoTarget() {
        only("mob_health");
        class_1308 invisible = mob(2, 64, 0);
        invisible.invisible = true;
        class_1308 dead = mob(2, 64, 0);
        dead.health = 0.0F;
        class_746 other = new class_746((class_638) player.world, player.field_3944);
        // An invisible mob, a dead mob (health 0), another player and no target each leave the
        // frame without any text draw.
        for (class_3966 target : new class_3966[]{new class_3966(invisible), new class_3966(dead), new class_3966(other), null}) {
            GameHost.client().field_1765 = target;
            assertFalse(frame().drawn.stream().anyMatch(d -> d.text() != null), String.valueOf(target));
        }
    }
}
