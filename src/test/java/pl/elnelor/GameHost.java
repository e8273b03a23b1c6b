package pl.elnelor;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;

import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.module.ClientModule;

/** The host's part in tests: the loader agent has started the mod; this sets the client's state and drives it. */
public final class GameHost {
    private GameHost() {
    }

    public static class_310 client() {
        return class_310.method_1551();
    }

    /** A fresh world with the local player in it, as after joining a server. */
    public static class_746 joinWorld() {
        class_310 client = client();
        // The world is flagged client-side and given the player as an entity, with the player's
        // uuid listed in the handler's player list.
        class_638 world = new class_638();
        world.isClient = true;
        class_634 handler = new class_634();
        class_746 player = new class_746(world, handler);
        handler.playerList.put(player.uuid, new class_640("Steve"));
        world.entities.add(player);
        client.field_1687 = world;
        client.field_1724 = player;
        client.cameraEntity = player;
        client.field_1761 = new class_636();
        // The field is reset and any screen is closed, so each test starts without state left by
        // an earlier one.
        client.field_1765 = null;
        client.method_1507(null);
        return player;
    }

    public static void tick() {
        client().method_1574();
        // The end-of-tick event is fired by hand after method_1574, so listeners registered with
        // ClientTickEvents run on every tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client());
    }

    /** Presses the key binding registered under this translation key, then runs a tick. */
    public static void press(String translationKey) {
        // A translation key with no registered binding fails the test with NoSuchElementException.
        KeyBindingHelper.KEY_BINDINGS.stream().filter(key -> key.method_1431().equals(translationKey)).findFirst().orElseThrow().press();
        tick();
    }

    /** Renders one frame (HUD and open screen) and returns what was drawn. */
    public static class_332 frame() {
        client().method_1523(false);
        // Only lastFrame holds what was drawn, so it is read straight after rendering.
        return client().lastFrame;
    }

    public static List<String> texts(class_332 context) {
        return context.drawn.stream().filter(drawn -> drawn.text() != null).map(class_332.Drawn::text).toList();
    }

    public static boolean drewText(class_332 context, String part) {
        return texts(context).stream().anyMatch(text -> text.contains(part));
    }

    /** Moves the cursor to scaled screen coordinates. */
    public static void moveMouse(double x, double y) {
        class_310 client = client();
        // Scaled coordinates are converted to framebuffer pixels. For example, with
        // framebufferWidth 1708 and method_4486() at 854, an x of 10 is sent as 20.
        client.field_1729.method_1600(client.method_22683().method_4490(), x * client.method_22683().framebufferWidth / client.method_22683().method_4486(),
                y * client.method_22683().framebufferHeight / client.method_22683().method_4502());
    }

    /** A left click (press and release) at scaled screen coordinates, through the mouse callbacks. */
    public static void click(double x, double y) {
        click(x, y, 0);
    }

    public static void click(double x, double y, int button) {
        moveMouse(x, y);
        long window = client().method_22683().method_4490();
        // A press (action 1) is followed by a release (action 0) with the same button. Button 0 is
        // the left button and 1 the right.
        client().field_1729.method_1601(window, new class_11910(button, 0), 1);
        client().field_1729.method_1601(window, new class_11910(button, 0), 0);
    }

    public static ClientModule module(String id) {
        return ElneLorClient.getModuleManager().getModules().stream().filter(module -> module.id().equals(id)).findFirst().orElseThrow();
    }

    public static ClientModule enable(String id, boolean enabled) {
        ClientModule module = module(id);
        module.setEnabled(enabled);
        return module;
    }
}
