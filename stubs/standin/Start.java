// The start: a short example host. With the loader stand-in (-javaagent) the mod has already been started when main runs;
// this does the host's part only: a player in a world, ticks, the bound keys, a HUD frame and a click, then prints the results.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11910;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.joml.Vector2f;

import pl.elnelor.client.ElneLorClient;

/**
 * Wires the world, player, connection and interaction manager into the client before any tick, so
 * that tick listeners find them. The HUD modules are switched on by id before twenty ticks run;
 * each tick calls method_1574 and then the end-of-tick listeners. Each key press is followed by
 * one tick so that listeners see it, and the screen is cleared with method_1507(null) before the
 * next step.
 */
public final class Start {
    public static void main(String[] args) throws IOException {
        class_310 client = class_310.method_1551();
        class_638 world = new class_638();
        world.isClient = true;
        class_634 network = new class_634();
        class_746 player = new class_746(world, network);
        player.x = 120.5;
        player.y = 64.0;
        player.z = -35.5;
        player.yaw = 90.0F;
        player.inventory.method_5447(0, new class_1799(class_1802.field_8288));
        player.inventory.method_5447(1, new class_1799(class_1802.field_8634, 12));
        class_640 entry = new class_640("Steve");
        entry.latency = 42;
        network.playerList.put(player.uuid, entry);
        world.entities.add(player);
        client.field_1687 = world;
        client.field_1724 = player;
        client.cameraEntity = player;
        client.field_1761 = new class_636();

        // The player switches a few HUD modules on, as from the menu.
        for (String id : new String[]{"fps_counter", "cps_counter", "coordinates", "direction", "ping_display", "totem_counter", "pearl_counter"}) {
            ElneLorClient.getModuleManager().getModules().stream().filter(module -> module.id().equals(id)).forEach(module -> module.setEnabled(true));
        }
        for (int i = 0; i < 20; i++) {
            tick(client);
        }

        press(client, "key.elnelor.open_menu");
        System.out.println("Right Shift opened: " + name(client));
        System.out.println("Menu: " + frame(client).drawn.size() + " draws");
        client.method_1507(null);
        press(client, "key.elnelor.open_waypoints");
        System.out.println("B opened: " + name(client));
        client.method_1507(null);

        long window = client.method_22683().method_4490();
        client.field_1729.method_1601(window, new class_11910(0, 0), 1);
        client.field_1729.method_1601(window, new class_11910(0, 0), 0);
        print("HUD", frame(client));

        Path game = FabricLoader.getInstance().getGameDir();
        System.out.println("Files written under " + game.toAbsolutePath() + ":");
        try (Stream<Path> files = Files.walk(game)) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("  " + game.relativize(file)));
        }
    }

    private static void tick(class_310 client) {
        client.method_1574();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    private static void press(class_310 client, String translationKey) {
        KeyBindingHelper.KEY_BINDINGS.stream().filter(key -> key.method_1431().equals(translationKey)).forEach(key -> key.press());
        tick(client);
    }

    private static class_332 frame(class_310 client) {
        client.method_1523(false);
        return client.lastFrame;
    }

    private static String name(class_310 client) {
        return client.field_1755 == null ? "nothing" : client.field_1755.getClass().getSimpleName();
    }

    private static void print(String title, class_332 context) {
        System.out.println(title + ": " + context.drawn.size() + " draws; text:");
        context.drawn.stream().filter(drawn -> drawn.text() != null && !drawn.text().isBlank())
                .forEach(drawn -> {
                    Vector2f at = drawn.pose().transformPosition(new Vector2f(drawn.x1(), drawn.y1()));
                    System.out.println("  (" + Math.round(at.x) + ", " + Math.round(at.y) + ") " + drawn.text());
                });
    }
}
