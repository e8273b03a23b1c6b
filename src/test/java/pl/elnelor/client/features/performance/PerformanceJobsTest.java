/*
 * Integration tests that drive the client through GameHost as a player would, checking three
 * performance features: a ping optimizer that stops redrawing chat translate buttons once sampled
 * latency passes a guard, a safe FPS boost that drops particles by mode and slows HUD text
 * updates, and a diagnostics screen that records frames into JSON reports, exports them and saves
 * JFR files. The tests share global config singletons and module switches, so each test sets the
 * options it reads and switches modules back off at its end. Helpers open a screen, draw exactly
 * one frame and close it again.
 */
package pl.elnelor.client.features.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2400;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;

import pl.elnelor.GameHost;
import pl.elnelor.client.config.BrightnessTranslatorConfig;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.gui.PerformanceDiagnosticsScreen;

class PerformanceJobsTest {
    @Test
    void aPingSpikeFromThePlayerListThrottlesTheChatOverlayScans() throws Exception {
        // Translate buttons are the visible sign of an overlay scan: with only player messages
        // allowed, the "<Alex> ..." chat line below qualifies for one.
        class_746 player = GameHost.joinWorld();
        BrightnessTranslatorConfig translator = BrightnessTranslatorConfigManager.getInstance().getConfig();
        translator.setEnabled(true);
        translator.setShowTranslateButton(true);
        translator.setOnlyPlayerMessages(true);
        ElneLorConfig.ModuleConfig config = config().getPingOptimizer();
        config.setToggle("reduceOverlayWork", true);
        // The arguments read as value, minimum and maximum; 250 ms is the lowest sample interval,
        // which sampleLatency's 260 ms sleep always outlasts.
        config.setNumber("sampleIntervalMs", 250.0F, 250.0F, 2000.0F);
        config.setNumber("latencyGuardMs", 120.0F, 40.0F, 400.0F);
        config.setNumber("jitterGuardMs", 160.0F, 5.0F, 160.0F);
        config.setNumber("overlayThrottleMs", 600.0F, 80.0F, 600.0F);
        // Switching the module off and back on makes it start again with the settings just
        // written.
        GameHost.enable("ping_optimizer", false);
        GameHost.enable("ping_optimizer", true);
        GameHost.client().field_1705.method_1743().method_1812(class_2561.method_43470("<Alex> hello there"));

        // 40 ms is under the 120 ms latency guard, so two frames in a row both scan and draw the
        // button.
        sampleLatency(player, 40);
        assertTrue(translateButtonsDrawn() > 0);
        assertTrue(translateButtonsDrawn() > 0);
        // 300 ms is over the guard: the first frame still scans, but the next one falls inside the
        // 600 ms throttle and draws nothing.
        sampleLatency(player, 300);
        assertTrue(translateButtonsDrawn() > 0);
        assertEquals(0, translateButtonsDrawn());
        // With the optimizer off the throttle no longer applies, so the very next frame draws the
        // button again.
        GameHost.enable("ping_optimizer", false);
        assertTrue(translateButtonsDrawn() > 0);
    }

    @Test
    void safeFpsBoostKeepsParticlesByModeOnlyWhenReducing() {
        // Turning this module off leaves the safe FPS boost as the only thing that decides how
        // many particles spawn.
        GameHost.enable("no_explosion_particles", false);
        GameHost.enable("safe_fps_boost", true);
        ElneLorConfig.ModuleConfig config = config().getSafeFpsBoost();
        config.setToggle("reduceParticles", true);
        Map<String, Integer> kept = new HashMap<>();
        for (String mode : List.of("LIGHT", "BALANCED", "AGGRESSIVE")) {
            config.setChoice("mode", mode);
            kept.put(mode, particlesKeptOfEight());
        }
        // Out of eight spawns, LIGHT keeps 6, BALANCED 4 and AGGRESSIVE 2.
        assertEquals(Map.of("LIGHT", 6, "BALANCED", 4, "AGGRESSIVE", 2), kept);
        config.setToggle("reduceParticles", false);
        assertEquals(8, particlesKeptOfEight());
        config.setToggle("reduceParticles", true);
        GameHost.enable("safe_fps_boost", false);
        // The reduce toggle is on again, but a disabled module keeps all eight.
        assertEquals(8, particlesKeptOfEight());
    }

    @Test
    void safeFpsBoostRefreshesHudTextAtMostEveryRefreshInterval() throws Exception {
        class_746 player = GameHost.joinWorld();
        GameHost.enable("coordinates", true);
        ElneLorConfig.ModuleConfig config = config().getSafeFpsBoost();
        config.setToggle("quietHudUpdates", true);
        config.setNumber("hudRefreshMs", 1000.0F, 50.0F, 1000.0F);
        GameHost.enable("safe_fps_boost", false);
        // With the boost off, HUD text follows the player at once.
        assertTrue(GameHost.texts(GameHost.frame()).contains("XYZ: 0 / 0 / 0"));
        GameHost.enable("safe_fps_boost", true);
        player.x = 12;
        // The refresh interval is 1000 ms, so the move to x = 12 is not shown yet in the next
        // frame.
        assertTrue(GameHost.texts(GameHost.frame()).contains("XYZ: 0 / 0 / 0"));
        config.setNumber("hudRefreshMs", 50.0F, 50.0F, 1000.0F);
        // After cutting the interval to 50 ms, a 60 ms wait is enough for the next frame to
        // refresh the text.
        Thread.sleep(60);
        assertTrue(GameHost.texts(GameHost.frame()).contains("XYZ: 12 / 0 / 0"));
        GameHost.enable("safe_fps_boost", false);
        GameHost.enable("coordinates", false);
    }

    @Test
    void diagnosticsRecordFramesIntoAReportExportItAndWriteAJfrFile() throws Exception {
        GameHost.joinWorld();
        PerformanceDiagnosticsModule module = (PerformanceDiagnosticsModule) GameHost.module("performance_diagnostics");
        module.setEnabled(false);
        Path directory = FabricLoader.getInstance().getGameDir().resolve("diagnostics");
        List<Path> before = files(directory);
        GameHost.client().method_1507(new PerformanceDiagnosticsScreen(null, module));
        // Button positions come from this first frame and are reused for every click below,
        // including after the screen is reopened.
        class_332 screen = GameHost.frame();

        click(screen, "Start");
        assertTrue(module.isEnabled());
        // Starting a recording closes the screen, so the five frames below count as gameplay.
        assertEquals(null, GameHost.client().field_1755);
        // Each of the five frames follows a 20 ms sleep, which is why every recorded frame time
        // must be at least 20 ms.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            GameHost.frame();
        }
        GameHost.client().method_1507(new PerformanceDiagnosticsScreen(null, module));
        click(screen, "Stop");
        waitFor(() -> module.recorder().latestReportPath() != null && !module.recorder().isPreparingReport());
        Path report = module.recorder().latestReportPath();
        assertEquals(directory, report.getParent());
        JsonObject json = JsonParser.parseString(Files.readString(report)).getAsJsonObject();
        assertEquals(3, json.get("schemaVersion").getAsInt());
        assertEquals(5, json.getAsJsonObject("allFrames").get("totalFrames").getAsLong());
        // No screen was open while recording, so the gameplay-only section also counts all five
        // frames.
        assertEquals(5, json.getAsJsonObject("gameplayOnly").get("totalFrames").getAsLong());
        JsonArray frameTimes = json.getAsJsonArray("allFrameTimesMs");
        assertEquals(5, frameTimes.size());
        frameTimes.forEach(time -> assertTrue(time.getAsDouble() >= 20.0, "frame time " + time));

        click(screen, "Export");
        // An export writes a new file, so the wait ends once the latest path differs from the
        // recorded report.
        waitFor(() -> !module.recorder().isExporting() && !report.equals(module.recorder().latestReportPath()));
        Path exported = module.recorder().latestReportPath();
        assertEquals(json, JsonParser.parseString(Files.readString(exported)));

        click(screen, "Start JFR");
        assertTrue(module.recorder().isJfrRunning());
        // A second click on the same spot stops the JFR recording and starts saving it.
        click(screen, "Start JFR");
        waitFor(() -> !module.recorder().isJfrSaving());
        Path jfr = module.recorder().latestJfrPath();
        assertTrue(jfr.getFileName().toString().startsWith("bright-jfr-") && Files.size(jfr) > 0);
        assertEquals("", module.recorder().lastError());

        List<Path> added = files(directory).stream().filter(path -> !before.contains(path)).toList();
        // Exactly three files are new in the folder: the report, its export and the JFR file.
        assertEquals(List.of(report, exported, jfr).stream().sorted().toList(), added.stream().sorted().toList());
        GameHost.client().method_1507(null);
        module.setEnabled(false);
    }

    private static ElneLorConfig config() {
        return ElneLorConfigManager.getInstance().getConfig();
    }

    private static void sampleLatency(class_746 player, int latency) throws InterruptedException {
        // Sets the latency on the player's own list entry, sleeps past the 250 ms sample interval
        // and ticks so the optimizer takes a sample.
        player.field_3944.method_2871(player.method_5667()).latency = latency;
        Thread.sleep(260);
        GameHost.tick();
    }

    /** Opens the chat screen, hovers the newest line and counts the translate buttons drawn in one frame. */
    private static long translateButtonsDrawn() {
        GameHost.client().method_1507(new class_408("", false));
        GameHost.moveMouse(10, 495);
        long buttons = GameHost.texts(GameHost.frame()).stream().filter("TRANSLATE"::equals).count();
        GameHost.client().method_1507(null);
        return buttons;
    }

    /**
     * Spawns eight flame particles at the origin and counts the spawn calls that returned a
     * particle.
     */
    private static int particlesKeptOfEight() {
        class_2400 flame = new class_2400();
        int kept = 0;
        for (int i = 0; i < 8; i++) {
            if (GameHost.client().field_1713.method_3056(flame, 0, 0, 0, 0, 0, 0) != null) {
                kept++;
            }
        }
        return kept;
    }

    /** Clicks the centre of the button label as a player would, found where the screen drew it. */
    private static void click(class_332 screen, String label) {
        class_332.Drawn text = screen.drawn.stream().filter(d -> label.equals(d.text())).findFirst().orElseThrow(() -> new AssertionError(label));
        GameHost.click((text.x1() + text.x2()) / 2.0, (text.y1() + text.y2()) / 2.0);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for up to 300 tries, about 15 seconds; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<Path> files(Path directory) throws Exception {
        // Creating the folder first lets the listing succeed on a clean game directory; only
        // top-level entries are listed.
        try (Stream<Path> list = Files.list(Files.createDirectories(directory))) {
            return list.toList();
        }
    }
}
