/*
 * Integration tests for the shulker box tooltip preview, the waypoint screen and in-world labels,
 * and inventory kits, driven through GameHost with key presses, typed characters and clicks on
 * where a label was drawn. Waypoint tests start from an empty list on the server "a.example" with
 * double-click creation off, and kit tests clear the saved kits first. After each test the open
 * screen is closed and the server entry is cleared, so a waypoint scope cannot carry over into the
 * next test. The text helper finds a drawn label by exact string and clickText clicks its centre.
 */
package pl.elnelor.client.features.qol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.google.gson.Gson;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3965;
import net.minecraft.class_5684;
import net.minecraft.class_636;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pl.elnelor.GameHost;
import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.gui.KitScreen;
import pl.elnelor.client.gui.WaypointCreateScreen;
import pl.elnelor.client.gui.WaypointScreen;

/** J45–J47: shulker preview, waypoints and kits, as a player runs them. */
class QolJobsTest {
    /**
     * Waypoints made while this server is set get the scope "multiplayer:a.example".
     */
    private static final String SERVER_A = "a.example";

    @AfterEach
    void closeScreens() {
        GameHost.client().method_1507(null);
        // Clearing the server entry keeps one test's waypoint scope out of the next.
        GameHost.client().currentServerEntry = null;
    }

    @Test
    void j45ShulkerBoxTooltipDrawsItsContents() {
        GameHost.enable("shulker_preview", true);
        class_1799 apples = new class_1799(class_1802.field_8279, 5);
        // The empty middle slot is not drawn but still takes up its place: at (100, 50), slot 0
        // lands at x 102 and slot 2 at 102 + 2 × 18 = 138.
        class_1799 box = shulker(apples, class_1799.field_8037, new class_1799(class_1802.field_8802));
        class_5684 component = TooltipComponentCallback.EVENT.invoker().getComponent(box.method_32347().orElseThrow());
        assertInstanceOf(ShulkerPreviewTooltip.class, component);
        // Only the stack of five gets a count overlay; the single sword gets none.
        assertEquals(List.of("item " + apples.method_7964().getString() + " 102,52", "item_overlay 5 102,52",
                "item " + new class_1799(class_1802.field_8802).method_7964().getString() + " 138,52"), items(component));
    }

    @Test
    void shulkerPreviewOnlyForShulkerBoxesWhileEnabledAndEachBoxShowsItsOwnContents() {
        GameHost.enable("shulker_preview", true);
        // An item that is not a shulker box offers no tooltip data at all.
        assertTrue(new class_1799(class_1802.field_8279).method_32347().isEmpty());
        // A preview of one box is cached; another box must not show its contents.
        items(TooltipComponentCallback.EVENT.invoker().getComponent(shulker(new class_1799(class_1802.field_8279, 3)).method_32347().orElseThrow()));
        class_1799 arrows = new class_1799(class_1802.field_8107, 7);
        // The arrows sit in slot 1, so they land at 102 + 18 = 120, which shows the cached preview
        // of the earlier box is not reused.
        class_1799 other = shulker(class_1799.field_8037, arrows);
        assertEquals(List.of("item " + arrows.method_7964().getString() + " 120,52", "item_overlay 7 120,52"),
                items(TooltipComponentCallback.EVENT.invoker().getComponent(other.method_32347().orElseThrow())));
        GameHost.enable("shulker_preview", false);
        // With the module off, even a shulker box offers no tooltip data.
        assertTrue(other.method_32347().isEmpty());
    }

    @Test
    void j46WaypointScreenAddsRenamesRecoloursTogglesScopesAndDeletes() {
        WaypointManager manager = freshWaypoints();
        class_746 player = GameHost.client().field_1724;
        player.x = 10.7;
        player.y = 64;
        player.z = -20.3;
        GameHost.press("key.elnelor.open_waypoints");
        assertInstanceOf(WaypointScreen.class, GameHost.client().field_1755);
        clickText("Add current position");
        // The position 10.7, 64, -20.3 is stored floored as 10, 64, -21, under the current server
        // and dimension.
        assertEquals(List.of(new Waypoint(true, "Waypoint 1", "multiplayer:" + SERVER_A, "minecraft:overworld", 10, 64, -21, Waypoint.DEFAULT_COLOR)), manager.waypoints());

        clickText("Add coordinates");
        assertInstanceOf(WaypointCreateScreen.class, GameHost.client().field_1755);
        type("Base");
        // After the name field come the X, Y and Z fields at indices 1 to 3.
        List<class_342> fields = GameHost.client().field_1755.method_25396().stream().filter(class_342.class::isInstance).map(class_342.class::cast).toList();
        // Key 257 is Enter in GLFW; this X value is rejected with an error and no waypoint is
        // added.
        setField(fields.get(1), "30000001");
        key(257);
        assertTrue(GameHost.drewText(GameHost.frame(), "Invalid coordinates"));
        assertEquals(1, manager.waypoints().size());
        setField(fields.get(1), "100");
        setField(fields.get(2), "70");
        setField(fields.get(3), "-300");
        key(257);
        assertInstanceOf(WaypointScreen.class, GameHost.client().field_1755);
        assertEquals(new Waypoint(true, "Base", "multiplayer:" + SERVER_A, "minecraft:overworld", 100, 70, -300, Waypoint.DEFAULT_COLOR), manager.waypoints().get(1));

        // Clicking the name starts editing it; one Backspace (259) per character of "Waypoint 1"
        // clears it before "Home" is typed.
        clickText("Waypoint 1");
        "Waypoint 1".chars().forEach(c -> key(259));
        type("Home");
        key(257);
        assertEquals("Home", manager.waypoints().get(0).name());

        // The colour swatch sits between ON and Delete; the palette's cells are drawn in the colour they pick.
        class_332.Drawn on = text(GameHost.frame(), "ON");
        class_332.Drawn delete = text(GameHost.frame(), "Delete");
        GameHost.click((on.x1() + delete.x2()) / 2.0, on.y1() + 4);
        class_332 picker = GameHost.frame();
        // The entry 200 places after the picker title is taken as a palette cell, and its drawn
        // colour is the value the waypoint must end up with.
        class_332.Drawn cell = picker.drawn.get(picker.drawn.indexOf(text(picker, "Color picker")) + 200);
        GameHost.click(cell.x1(), cell.y1());
        assertEquals(cell.color(), manager.waypoints().get(0).color());

        // The first ON label belongs to "Home", so only that waypoint is switched off; the labels
        // are drawn in list order.
        clickText("ON");
        assertEquals(List.of(false, true), manager.waypoints().stream().map(Waypoint::enabled).toList());
        assertEquals(List.of("OFF", "ON"), GameHost.texts(GameHost.frame()).stream().filter(t -> t.equals("ON") || t.equals("OFF")).toList());

        // On another server neither waypoint is in scope, until "All worlds" lists them with their
        // full scope.
        GameHost.client().currentServerEntry = new class_642("B", "b.example");
        assertTrue(GameHost.drewText(GameHost.frame(), "No waypoints yet"));
        clickText("All worlds");
        assertTrue(GameHost.drewText(GameHost.frame(), "Multiplayer: a.example | minecraft:overworld | X 100 Y 70 Z -300"));
        // The first Delete belongs to "Home", which leaves only "Base".
        clickText("Delete");
        assertEquals(List.of("Base"), manager.waypoints().stream().map(Waypoint::name).toList());
    }

    @Test
    void j46DoubleMiddleClickAddsAWaypointWhenOnAndItsLabelIsDrawnInTheWorld() {
        WaypointManager manager = freshWaypoints();
        class_746 player = GameHost.client().field_1724;
        player.x = 0.5;
        player.z = 0.5;
        player.y = 64;
        player.raycastTarget = new class_3965(new class_2338(3, 63, 12), false);
        // Double-click creation starts off, so the two middle clicks add nothing.
        middleClickTwice();
        assertEquals(List.of(), manager.waypoints());

        GameHost.press("key.elnelor.open_waypoints");
        clickText("Double-click: OFF");
        clickText("Done");
        player.raycastTarget = null;
        middleClickTwice();
        // With nothing in sight, double-clicking only reports it and adds no waypoint.
        assertEquals("No block in sight", player.messages.getLast().text().getString());
        player.raycastTarget = new class_3965(new class_2338(3, 63, 12), false);
        middleClickTwice();
        assertEquals("Waypoint created", player.messages.getLast().text().getString());
        // The waypoint takes the targeted block's position, not the player's.
        assertEquals(List.of(new Waypoint(true, "Waypoint 1", "multiplayer:" + SERVER_A, "minecraft:overworld", 3, 63, 12, Waypoint.DEFAULT_COLOR)), manager.waypoints());

        // Only enabled waypoints of this server and world get a label.
        List<Waypoint> waypoints = manager.waypoints();
        // A disabled waypoint and one from another server are saved next to the new one, and
        // neither may get a label.
        waypoints.add(new Waypoint(false, "Off", "multiplayer:" + SERVER_A, "minecraft:overworld", 2, 64, 10, Waypoint.DEFAULT_COLOR));
        waypoints.add(new Waypoint(true, "Elsewhere", "multiplayer:b.example", "minecraft:overworld", 2, 64, 10, Waypoint.DEFAULT_COLOR));
        manager.save(waypoints);
        // The camera sits just above the player, so the label shows the distance to the block as
        // 12 m.
        GameHost.client().field_1773.method_19418().pos = new class_243(0.5, 65.62, 0.5);
        List<String> texts = GameHost.texts(GameHost.frame());
        assertTrue(texts.containsAll(List.of("Waypoint 1 [12m]", "X 3 Y 63 Z 12")), texts.toString());
        assertFalse(texts.stream().anyMatch(text -> text.startsWith("Off") || text.startsWith("Elsewhere")));
    }

    @Test
    void j47KitIsSavedReadBackAfterARestartLoadedThroughCreativeAndDeleted() throws Exception {
        class_746 player = GameHost.joinWorld();
        KitManager kits = ElneLorClient.getKitModule().manager();
        kits.saveKits(List.of());
        class_1799 sword = new class_1799(class_1802.field_8802);
        // With damage 12 in slot 0, apples in slot 5 and a shield in slot 40, the kit sums to 3
        // stacks and 1 + 10 + 1 = 12 items.
        sword.damage = 12;
        player.inventory.method_5447(0, sword);
        player.inventory.method_5447(5, new class_1799(class_1802.field_8279, 10));
        player.inventory.method_5447(40, new class_1799(class_1802.field_8255));
        GameHost.client().method_1507(new KitScreen(null, ElneLorClient.getKitModule()));
        type("PvP");
        key(257);
        assertTrue(GameHost.texts(GameHost.frame()).containsAll(List.of("PvP", "3 stacks, 12 items")));

        // A restart: a new kit module over the settings read back from the file.
        ElneLorConfig reread = new Gson().fromJson(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("elnelor.json")), ElneLorConfig.class);
        KitModule restarted = new KitModule(reread.getKits());
        // All 41 slots are emptied, then arrows go into slot 3, which the kit does not use.
        for (int slot = 0; slot < 41; slot++) {
            player.inventory.method_5447(slot, class_1799.field_8037);
        }
        player.inventory.method_5447(3, new class_1799(class_1802.field_8107, 7));
        GameHost.client().method_1507(new KitScreen(null, restarted));
        clickText("Load");
        // The player is not in creative, so loading first asks for creative mode and does nothing
        // else yet.
        assertEquals(List.of("gamemode creative"), player.field_3944.commands);
        // Switching to creative here plays the part of the server granting the command.
        GameHost.client().field_1761.gameMode = class_1934.field_9220;
        // The restarted module is not the one the host ticks, so its manager is ticked by hand for
        // up to 200 ticks until the restore command is sent.
        for (int tick = 0; tick < 200 && player.field_3944.commands.size() < 2; tick++) {
            GameHost.tick();
            restarted.manager().tick(GameHost.client());
        }
        assertEquals(List.of("gamemode creative", "gamemode survival"), player.field_3944.commands);
        List<class_636.CreativeClick> clicks = GameHost.client().field_1761.creativeClicks;
        // The first 41 creative clicks empty screen slots 5 to 45, which cover the whole
        // inventory.
        assertEquals(IntStream.rangeClosed(5, 45).boxed().collect(Collectors.toSet()),
                clicks.subList(0, 41).stream().filter(click -> click.stack().method_7960()).map(class_636.CreativeClick::slot).collect(Collectors.toSet()));
        // Kit items are then placed by inventory slot: hotbar 0 goes to 36, slot 5 to 36 + 5 = 41
        // and slot 40 to 45, and the sword keeps its damage of 12.
        assertEquals(List.of("1 minecraft:diamond_sword/12@36", "10 minecraft:apple/0@41", "1 minecraft:shield/0@45"),
                clicks.subList(41, clicks.size()).stream().map(click -> click.stack() + "/" + click.stack().damage + "@" + click.slot()).toList());
        // Slot 3 is now air because the kit replaced the whole inventory, arrows included.
        assertEquals("[1 minecraft:diamond_sword, 0 minecraft:air, 10 minecraft:apple, 1 minecraft:shield]",
                List.of(player.inventory.method_5438(0), player.inventory.method_5438(3), player.inventory.method_5438(5), player.inventory.method_5438(40)).toString());

        GameHost.client().method_1507(new KitScreen(null, ElneLorClient.getKitModule()));
        clickText("Delete");
        assertTrue(GameHost.drewText(GameHost.frame(), "No kits yet"));
        // A manager built from the file read back again finds no kits, so the delete was saved.
        assertEquals(List.of(), new KitManager(new Gson().fromJson(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("elnelor.json")),
                ElneLorConfig.class).getKits()).kits());
    }

    @Test
    void kitLoadWaitsForCreativeGivesUpWithoutItAndRestoresOnlyAnotherMode() {
        class_746 player = GameHost.joinWorld();
        KitManager kits = ElneLorClient.getKitModule().manager();
        kits.saveKits(List.of());
        player.inventory.method_5447(0, new class_1799(class_1802.field_8279, 2));
        kits.saveCurrentInventory(GameHost.client(), "Food");
        kits.loadKit(GameHost.client(), 0);
        // Creative mode is still missing after 81 ticks; granting it afterwards causes no clicks,
        // so the load has given up.
        ticks(81);
        GameHost.client().field_1761.gameMode = class_1934.field_9220;
        ticks(60);
        assertEquals(List.of("gamemode creative"), player.field_3944.commands);
        assertEquals(List.of(), GameHost.client().field_1761.creativeClicks);

        // Creative was already on before this load, so after two more creative commands no
        // survival restore follows.
        kits.loadKit(GameHost.client(), 0);
        ticks(60);
        assertEquals(List.of("gamemode creative", "gamemode creative"), player.field_3944.commands);
        // Only the two apples from hotbar slot 0 are placed, at screen slot 36.
        assertEquals(Set.of("2 minecraft:apple@36"), GameHost.client().field_1761.creativeClicks.stream()
                .filter(click -> !click.stack().method_7960()).map(click -> click.stack() + "@" + click.slot()).collect(Collectors.toSet()));
    }

    private static class_1799 shulker(class_1799... contents) {
        class_1799 box = new class_1799(class_1802.field_8545);
        // Empty stacks stay in the list so the other stacks keep their slot positions.
        box.components.put(class_9334.field_49622, new class_9288(List.of(contents)));
        return box;
    }

    /** Draws the tooltip component at (100, 50) and lists the items and counts it drew. */
    private static List<String> items(class_5684 component) {
        // A fresh draw context records only what this component draws.
        class_332 context = new class_332(GameHost.client());
        component.method_32666(GameHost.client().field_1772, 100, 50, component.method_32664(GameHost.client().field_1772),
                component.method_32661(GameHost.client().field_1772), context);
        return context.drawn.stream().filter(d -> d.kind().startsWith("item")).map(d -> d.kind() + " " + d.text() + " " + d.x1() + "," + d.y1()).toList();
    }

    private static WaypointManager freshWaypoints() {
        GameHost.joinWorld();
        GameHost.client().currentServerEntry = new class_642("A", SERVER_A);
        GameHost.enable("waypoints", true);
        WaypointManager manager = ElneLorClient.getWaypointModule().manager();
        manager.save(List.of());
        // Tests that need double-click creation turn it on through the screen.
        manager.setDoubleClickEnabled(false);
        return manager;
    }

    private static void middleClickTwice() {
        // Button 2 is the middle button in GLFW; two calls at the centre make a double click.
        GameHost.click(480, 270, 2);
        GameHost.click(480, 270, 2);
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            GameHost.tick();
        }
    }

    private static void type(String text) {
        // Each character goes to the open screen as its own character event.
        text.chars().forEach(c -> GameHost.client().field_1755.method_25400(new class_11905(c, 0)));
    }

    private static void key(int key) {
        GameHost.client().field_1755.method_25404(new class_11908(key, 0, 0));
    }

    private static void setField(class_342 field, String text) {
        // The click just inside the field's corner gives it focus; End (269) then moves the cursor
        // to the end.
        GameHost.click(field.method_46426() + 2, field.method_46427() + 2);
        key(269);
        // Twelve Backspaces clear any value used here, the longest being the eight digits of
        // 30000001.
        for (int i = 0; i < 12; i++) {
            key(259);
        }
        type(text);
    }

    private static class_332.Drawn text(class_332 frame, String text) {
        // On failure the message lists every text in the frame.
        return frame.drawn.stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow(() -> new AssertionError("no " + text + " in " + GameHost.texts(frame)));
    }

    private static void clickText(String text) {
        class_332.Drawn drawn = text(GameHost.frame(), text);
        GameHost.click((drawn.x1() + drawn.x2()) / 2.0, (drawn.y1() + drawn.y2()) / 2.0);
    }
}
