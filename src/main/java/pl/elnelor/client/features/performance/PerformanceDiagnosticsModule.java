/*
 * Wraps a frame-time recorder as a client module: a HUD callback feeds every frame to the recorder
 * and, while recording, draws a three-line stats banner at the top centre of the screen.
 * startRecording and stopRecording drive the recorder, setEnabled stops any recording or JFR
 * session when the module is turned off, and shortStatus turns the recorder's state into one
 * status line. The recorder object lives as long as the module, so its latest report survives
 * stopping and restarting.
 */
package pl.elnelor.client.features.performance;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.gui.GuiRenderUtils;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class PerformanceDiagnosticsModule implements ClientModule {
    private final ElneLorConfig.ModuleConfig config;
    private final PerformanceDiagnosticsRecorder recorder = new PerformanceDiagnosticsRecorder();
    /**
     * It starts at zero, so the first overlay draw always rebuilds the text right away.
     */
    private long lastOverlayTextUpdateMs;
    private String overlayLineOne = "REC | waiting for frames";
    private String overlayLineTwo = "1% low -- | P99 -- | spikes 0";
    private String overlayLineThree = "All frames 1% -- | load events 0";
    /**
     * It is recomputed with each text refresh, so the banner stays centred while the text length
     * changes.
     */
    private int overlayWidth = 184;

    public PerformanceDiagnosticsModule(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return "performance_diagnostics";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.performance_diagnostics");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.performance_diagnostics.desc");
    }

    @Override
    public ModuleCategory category() {
        return ModuleCategory.PERFORMANCE;
    }

    @Override
    public boolean isEnabled() {
        return config.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        // Both the recording and a JFR session are stopped when the module turns off, so neither
        // keeps running without its overlay.
        if (!enabled && recorder.isRecording()) {
            recorder.stop(class_310.method_1551());
        }
        if (!enabled && recorder.isJfrRunning()) {
            recorder.stopJfr();
        }
        // The config is saved whether the module was turned on or off.
        ElneLorConfigManager.getInstance().save();
    }

    @Override
    public void onInitializeClient() {
        HudRenderCallback.EVENT.register((class_332 context, class_9779 tickCounter) -> {
            class_310 client = class_310.method_1551();
            // Frames reach the recorder before any check, so it sees every HUD frame whether or
            // not the module is on; the recorder decides what to keep.
            recorder.onFrame(client);
            // The banner is skipped when field_1842 is set or when field_1755 holds a screen, but
            // recording goes on.
            if (!isEnabled() || !recorder.isRecording() || client.field_1690.field_1842 || client.field_1755 != null) {
                return;
            }
            renderRecordingOverlay(context, client);
        });
    }

    public boolean startRecording() {
        // Starting a recording turns the module on first, because otherwise the HUD callback would
        // never draw the banner.
        if (!isEnabled()) {
            config.setEnabled(true);
            ElneLorConfigManager.getInstance().save();
        }
        return recorder.start(class_310.method_1551());
    }

    public boolean stopRecording() {
        return recorder.stop(class_310.method_1551());
    }

    public PerformanceDiagnosticsRecorder recorder() {
        return recorder;
    }

    public String shortStatus() {
        // The states are checked in order (recording, preparing a report, no report yet, finished
        // report), so live stats take priority over an older report.
        if (recorder.isRecording()) {
            PerformanceDiagnosticsRecorder.LiveStats stats = recorder.liveStats();
            return class_2561.method_43469(
                "elnelor.diagnostics.tile.recording",
                whole(stats.averageFps()),
                stats.stutterCount()
            ).getString();
        }
        if (recorder.isPreparingReport()) {
            return class_2561.method_43471("elnelor.diagnostics.preparing_short").getString();
        }
        PerformanceDiagnosticsRecorder.DiagnosticsReport report = recorder.latestReport();
        if (report == null) {
            return class_2561.method_43471("elnelor.diagnostics.ready_short").getString();
        }
        // The summary uses the gameplay-only figures of the latest report.
        return class_2561.method_43469(
            "elnelor.diagnostics.tile.summary",
            whole(report.gameplayOnly().onePercentLowFps()),
            report.gameplayOnly().detectedStutters()
        ).getString();
    }

    private void renderRecordingOverlay(class_332 context, class_310 client) {
        long nowMs = System.currentTimeMillis();
        // Overlay text is refreshed at most every 250 ms.
        if (nowMs - lastOverlayTextUpdateMs >= 250L) {
            PerformanceDiagnosticsRecorder.LiveStats stats = recorder.liveStats();
            PerformanceDiagnosticsRecorder.LiveStats allStats = recorder.allFramesLiveStats();
            overlayLineOne = class_2561.method_43469(
                "elnelor.diagnostics.overlay.primary",
                decimal(stats.durationSeconds(), 1),
                whole(stats.averageFps()),
                decimal(stats.averageFrameTimeMs(), 2)
            ).getString();
            overlayLineTwo = class_2561.method_43469(
                "elnelor.diagnostics.overlay.secondary",
                whole(stats.onePercentLowFps()),
                whole(stats.pointOnePercentLowFps()),
                decimal(stats.p99FrameTimeMs(), 2),
                stats.stutterCount()
            ).getString();
            overlayLineThree = class_2561.method_43469(
                "elnelor.diagnostics.overlay.all_frames",
                whole(allStats.onePercentLowFps()),
                recorder.worldLoadEventCount()
            ).getString();
            overlayWidth = Math.max(
                Math.max(client.field_1772.method_1727(overlayLineOne), client.field_1772.method_1727(overlayLineTwo)),
                client.field_1772.method_1727(overlayLineThree)
            ) + 16;
            lastOverlayTextUpdateMs = nowMs;
        }
        // The banner is centred on the width from method_4486, e.g. (480 - 200) / 2 = 140.
        int x = (client.method_22683().method_4486() - overlayWidth) / 2;
        int y = 6;
        // The box is 40 pixels high and the lines are drawn 11 pixels apart, at offsets 5, 16 and
        // 27.
        GuiRenderUtils.fillRoundedRect(context, x, y, overlayWidth, 40, 7, 0xD90B1018);
        GuiRenderUtils.outlineRoundedRect(context, x, y, overlayWidth, 40, 7, 0xFFFF6174);
        context.method_27535(client.field_1772, class_2561.method_43470(overlayLineOne), x + 8, y + 5, 0xFFFF6174);
        context.method_27535(client.field_1772, class_2561.method_43470(overlayLineTwo), x + 8, y + 16, 0xFFFFFFFF);
        context.method_27535(client.field_1772, class_2561.method_43470(overlayLineThree), x + 8, y + 27, 0xFF9EACC2);
    }

    private static String whole(double value) {
        // Locale.ROOT keeps the output free of grouping and locale digits, and %.0f rounds half
        // up, so 59.5 becomes "60".
        return String.format(Locale.ROOT, "%.0f", value);
    }

    private static String decimal(double value, int places) {
        // Only 1 selects one decimal place; any other value gives two.
        return String.format(Locale.ROOT, places == 1 ? "%.1f" : "%.2f", value);
    }
}
