/*
 * Start-up tests for the mod running in a host process whose loader agent has already initialised
 * it. They check key bindings, the module count and both config files, then the mouse click path
 * into the CPS counter. They also cover module initialisation order, config persistence, and
 * recovery from a corrupt settings file. GameHost supplies ticks, input and frames. The
 * corrupt-file case launches this class's empty main in a child JVM with the same agent and
 * classpath, pointed at a temporary game directory, so start-up runs again against that folder.
 */
package pl.elnelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;
import pl.elnelor.client.module.ModuleManager;

class StartTest {
    /** The host's main: the loader agent has already started the mod before it runs. */
    public static void main(String[] args) {
    }

    @Test
    void startRegistersKeysModulesAndWritesBothConfigFiles() {
        List<class_304> keys = KeyBindingHelper.KEY_BINDINGS;
        // The open-menu key must report a display string built from "key.keyboard." plus the GLFW
        // right-shift code.
        assertTrue(keys.stream().anyMatch(key -> key.method_1431().equals("key.elnelor.open_menu") && key.method_16007().getString().equals("key.keyboard." + GLFW.GLFW_KEY_RIGHT_SHIFT)));
        assertTrue(keys.stream().anyMatch(key -> key.method_1431().equals("key.elnelor.open_waypoints") && key.method_16007().getString().equals("B")));
        // An exact count: adding or removing a registered module means changing 41.
        assertEquals(41, ElneLorClient.getModuleManager().getModules().size());
        Path config = FabricLoader.getInstance().getConfigDir();
        assertTrue(Files.exists(config.resolve("elnelor.json")));
        assertTrue(Files.exists(config.resolve("elnelor-translator.json")));
    }

    @Test
    void mouseMixinCountsAPressWithNoScreenOpen() {
        // joinWorld installs a world, player and interaction manager and closes any screen, so the
        // clicks below arrive with no screen open.
        GameHost.joinWorld();
        GameHost.enable("cps_counter", true);
        GameHost.click(10, 10);
        // Button 1 is the right button. One click on each button must show as a count of 1 for
        // each.
        GameHost.click(10, 10, 1);
        assertTrue(GameHost.drewText(GameHost.frame(), "LMB: 1 | RMB: 1"));
    }

    @Test
    void initializeReachesEachModuleOnceInRegistrationOrder() {
        List<String> calls = new ArrayList<>();
        // A separate manager from the mod's own, so only the two counting modules take part.
        ModuleManager manager = new ModuleManager();
        manager.register(counting("first", calls));
        manager.register(counting("second", calls));
        // Each onInitializeClient appends its id, so the list records both how many times and in
        // what order modules were reached.
        manager.initialize();
        assertEquals(List.of("first", "second"), calls);
        assertEquals(List.of("first", "second"), manager.getModules().stream().map(ClientModule::id).toList());
    }

    @Test
    void configBackedModuleSavesItsStateToTheFile() throws Exception {
        ClientModule shulker = GameHost.module("shulker_preview");
        // Setting false and then true checks that each change is written to the file immediately,
        // not only the last one.
        for (boolean enabled : new boolean[]{false, true}) {
            shulker.setEnabled(enabled);
            JsonObject json = JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("elnelor.json"))).getAsJsonObject();
            assertEquals(enabled, json.getAsJsonObject("shulkerPreview").get("enabled").getAsBoolean());
        }
    }

    @Test
    void aCorruptSettingsFileIsMovedAsideAndDefaultsWritten(@TempDir Path game) throws Exception {
        Path config = Files.createDirectories(game.resolve("config"));
        // Invalid JSON placed before the child starts; start-up must move it to
        // elnelor.json.broken and write defaults.
        Files.writeString(config.resolve("elnelor.json"), "{ not json");
        // Reuses this JVM's -javaagent argument, so the child starts the mod the same way; if none
        // is present, the test fails here.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(arg -> arg.startsWith("-javaagent:")).findFirst().orElseThrow();
        // The child runs StartTest.main, which does nothing itself, so only the agent's start-up
        // of the mod is exercised; the gameDir property points it at the temporary folder.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-Dstandin.gameDir=" + game, "-cp", System.getProperty("java.class.path"), StartTest.class.getName())
                .redirectErrorStream(true).redirectOutput(game.resolve("log.txt").toFile()).start();
        // Waits up to 120 seconds. Both output streams go to log.txt, whose contents become the
        // failure message on a non-zero exit.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), Files.readString(game.resolve("log.txt")));
        assertEquals("{ not json", Files.readString(config.resolve("elnelor.json.broken")));
        JsonObject defaults = JsonParser.parseString(Files.readString(config.resolve("elnelor.json"))).getAsJsonObject();
        // The written defaults give fpsCounter a y of 6 and enabled false.
        assertEquals(6, defaults.getAsJsonObject("fpsCounter").get("y").getAsInt());
        assertEquals(false, defaults.getAsJsonObject("fpsCounter").get("enabled").getAsBoolean());
    }

    /**
     * A minimal module that records its id when initialised; setEnabled ignores its argument and
     * isEnabled returns true.
     */
    private static ClientModule counting(String id, List<String> calls) {
        return new ClientModule() {
            @Override public String id() { return id; }
            @Override public class_2561 displayName() { return class_2561.method_43470(id); }
            @Override public class_2561 description() { return class_2561.method_43470(id); }
            @Override public ModuleCategory category() { return ModuleCategory.HOME; }
            @Override public boolean isEnabled() { return true; }
            @Override public void setEnabled(boolean enabled) { }
            @Override public void onInitializeClient() { calls.add(id); }
        };
    }
}
