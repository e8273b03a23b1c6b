/*
 * Draws a performance diagnostics dashboard and turns clicks into calls on the recorder obtained
 * from the module: start and stop a recording, export the latest report, and toggle a JFR capture.
 * Nothing is cached between frames; layout() recomputes every rectangle from the current screen
 * size, and each render and click reads the recorder's flags afresh, so button states follow the
 * recorder as it moves between recording, preparing, exporting and idle. Below the buttons sit two
 * frame-time summary cards, system and world metric cards built from the latest slow sample, and a
 * one-line status bar.
 */
package pl.elnelor.client.gui;

import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.features.performance.PerformanceDiagnosticsModule;
import pl.elnelor.client.features.performance.PerformanceDiagnosticsRecorder;

/**
 * Overlay-style diagnostics dashboard.
 */
public final class PerformanceDiagnosticsScreen extends class_437 {
    /**
     * Screen passed to field_22787.method_1507 when this one closes.
     */
    private final class_437 parent;
    /**
     * Source of the recorder; every frame and click calls module.recorder() again rather than
     * keeping it.
     */
    private final PerformanceDiagnosticsModule module;

    public PerformanceDiagnosticsScreen(class_437 parent, PerformanceDiagnosticsModule module) {
        super(class_2561.method_43471("elnelor.diagnostics.title"));
        this.parent = parent;
        this.module = module;
    }

    @Override
    public void method_25419() {
        if (field_22787 != null)
            field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT)
            return super.method_25402(click, doubleClick);
        Layout layout = layout();
        double x = click.comp_4798();
        double y = click.comp_4799();
        PerformanceDiagnosticsRecorder recorder = module.recorder();
        // Start is refused while a recording runs or a report is still being prepared; the screen
        // is left only when startRecording() reports success.
        if (layout.start.contains(x, y) && !recorder.isRecording() && !recorder.isPreparingReport()) {
            // Recording starts with no screen open so the captured frames are gameplay
            if (module.startRecording() && field_22787 != null) field_22787.method_1507(null);
            return true;
        }
        // Stop is accepted whenever a recording is active.
        if (layout.stop.contains(x, y) && recorder.isRecording()) {
            module.stopRecording();
            return true;
        }
        // Export needs a finished report and an idle recorder: not recording, not preparing a
        // report and not already exporting.
        if (layout.export.contains(x, y) && recorder.latestReport() != null && !recorder.isRecording()
                && !recorder.isPreparingReport() && !recorder.isExporting()) {
            recorder.exportLatest();
            return true;
        }
        // One button toggles JFR, stopping it if running and starting it otherwise; clicks are
        // ignored while a JFR capture is still saving.
        if (layout.jfr.contains(x, y) && !recorder.isJfrSaving()) {
            if (recorder.isJfrRunning()) recorder.stopJfr();
            else recorder.startJfr();
            return true;
        }
        if (layout.done.contains(x, y)) {
            method_25419();
            return true;
        }
        return super.method_25402(click, doubleClick);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        UiTheme theme = UiTheme.current();
        Layout layout = layout();
        PerformanceDiagnosticsRecorder recorder = module.recorder();
        context.method_25294(0, 0, field_22789, field_22790, theme.overlay());
        GuiRenderUtils.fillRoundedPanel(context, layout.left, layout.top, layout.width, layout.height, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, layout.left, layout.top, layout.width, layout.height, GuiRenderUtils.RADIUS_LARGE, theme.border());

        context.method_27535(field_22793, field_22785, layout.left + 22, layout.top + 18, theme.text());
        context.method_27535(field_22793, class_2561.method_43471("elnelor.diagnostics.desc"),
                layout.left + 22, layout.top + 36, theme.mutedText());
        drawActionButton(context, theme, layout.start, class_2561.method_43471("elnelor.diagnostics.start"),
                layout.start.contains(mouseX, mouseY), !recorder.isRecording() && !recorder.isPreparingReport(), false);
        drawActionButton(context, theme, layout.stop, class_2561.method_43471("elnelor.diagnostics.stop"),
                layout.stop.contains(mouseX, mouseY), recorder.isRecording(), false);
        drawActionButton(context, theme, layout.export, class_2561.method_43471("elnelor.diagnostics.export"),
                layout.export.contains(mouseX, mouseY), recorder.latestReport() != null && !recorder.isRecording()
                        && !recorder.isPreparingReport() && !recorder.isExporting(), false);
        // Saving outranks running, so the saving label shows even if isJfrRunning() is still true;
        // the active highlight follows isJfrRunning() alone.
        class_2561 jfrLabel = recorder.isJfrSaving()
                ? class_2561.method_43471("elnelor.diagnostics.jfr_saving")
                : recorder.isJfrRunning()
                ? class_2561.method_43471("elnelor.diagnostics.jfr_stop")
                : class_2561.method_43471("elnelor.diagnostics.jfr_start");
        drawActionButton(context, theme, layout.jfr, jfrLabel,
                layout.jfr.contains(mouseX, mouseY), !recorder.isJfrSaving(), recorder.isJfrRunning());

        // Both metric cards read their own latestSlowSample() call.
        drawSummary(context, theme, layout.summary, recorder);
        drawSystemMetrics(context, theme, layout.system, recorder.latestSlowSample());
        drawWorldMetrics(context, theme, layout.world, recorder.latestSlowSample());
        drawStatus(context, theme, layout.status, recorder);
        drawActionButton(context, theme, layout.done, class_2561.method_43471("elnelor.done"),
                layout.done.contains(mouseX, mouseY), true, false);
    }

    /**
     * The finished report is shown only while the recorder is idle; during recording or report
     * preparation the live statistics are shown instead, so the cards switch to the report's
     * numbers once preparation ends.
     */
    private void drawSummary(class_332 context, UiTheme theme, Rect rect, PerformanceDiagnosticsRecorder recorder) {
        PerformanceDiagnosticsRecorder.DiagnosticsReport report = recorder.latestReport();
        PerformanceDiagnosticsRecorder.LiveStats live = recorder.allFramesLiveStats();
        PerformanceDiagnosticsRecorder.LiveStats gameplay = recorder.liveStats();
        int gap = 8;
        // The second card takes the width that is left, so the pair always spans rect exactly:
        // with rect.w = 757, cardWidth is (757-8)/2 = 374 and the right card is 757-374-8 = 375
        // wide.
        int cardWidth = (rect.w - gap) / 2;
        Rect allFrames = new Rect(rect.x, rect.y, cardWidth, rect.h);
        Rect gameplayOnly = new Rect(allFrames.right() + gap, rect.y, rect.right() - allFrames.right() - gap, rect.h);
        if (report != null && !recorder.isRecording() && !recorder.isPreparingReport()) {
            drawSummaryCard(context, theme, allFrames,
                    class_2561.method_43471("elnelor.diagnostics.all_frames"), report.allFrames());
            drawSummaryCard(context, theme, gameplayOnly,
                    class_2561.method_43469("elnelor.diagnostics.gameplay_only", report.gameplayFiltering().worldArenaLoadEvents()),
                    report.gameplayOnly());
            return;
        }
        drawSummaryCard(context, theme, allFrames,
                class_2561.method_43471("elnelor.diagnostics.all_frames"), live);
        drawSummaryCard(context, theme, gameplayOnly,
                class_2561.method_43469("elnelor.diagnostics.gameplay_only", recorder.worldLoadEventCount()), gameplay);
    }

    /**
     * Flattens a report Summary into the primitive overload; the LiveStats overload below does the
     * same, differing only in where the stutter count comes from.
     */
    private void drawSummaryCard(class_332 context, UiTheme theme, Rect rect, class_2561 title,
                                 PerformanceDiagnosticsRecorder.Summary summary) {
        drawSummaryCard(context, theme, rect, title, summary.averageFps(), summary.averageFrameTimeMs(),
                summary.onePercentLowFps(), summary.pointOnePercentLowFps(), summary.p95FrameTimeMs(),
                summary.p99FrameTimeMs(), summary.p999FrameTimeMs(), summary.worstFrameTimeMs(), summary.detectedStutters());
    }

    private void drawSummaryCard(class_332 context, UiTheme theme, Rect rect, class_2561 title,
                                 PerformanceDiagnosticsRecorder.LiveStats summary) {
        drawSummaryCard(context, theme, rect, title, summary.averageFps(), summary.averageFrameTimeMs(),
                summary.onePercentLowFps(), summary.pointOnePercentLowFps(), summary.p95FrameTimeMs(),
                summary.p99FrameTimeMs(), summary.p999FrameTimeMs(), summary.worstFrameTimeMs(), summary.stutterCount());
    }

    /**
     * Four text rows 14px apart starting 25px below the card top, the last at y+67 inside the 84px
     * summary card; FPS values get one decimal and frame times two.
     */
    private void drawSummaryCard(class_332 context, UiTheme theme, Rect rect, class_2561 title,
                                 double averageFps, double averageFrameMs, double onePercentLows,
                                 double pointOnePercentLows, double p95, double p99, double p999,
                                 double worst, long stutters) {
        drawCard(context, theme, rect, title);
        int x = rect.x + 12;
        drawMetric(context, theme, x, rect.y + 25, metricText("elnelor.diagnostics.metric.fps",
                decimal(averageFps, 1), decimal(averageFrameMs, 2)));
        drawMetric(context, theme, x, rect.y + 39, metricText("elnelor.diagnostics.metric.lows",
                decimal(onePercentLows, 1), decimal(pointOnePercentLows, 1)));
        drawMetric(context, theme, x, rect.y + 53, metricText("elnelor.diagnostics.metric.percentiles",
                decimal(p95, 2), decimal(p99, 2), decimal(p999, 2)));
        drawMetric(context, theme, x, rect.y + 67, metricText("elnelor.diagnostics.metric.worst",
                decimal(worst, 2), stutters));
    }

    /**
     * Negative heap and CPU values show the unsupported text through mib() and percent(); the GC
     * counts and thread and mouse event counts are passed to the template unformatted.
     */
    private void drawSystemMetrics(class_332 context, UiTheme theme, Rect rect,
                                   PerformanceDiagnosticsRecorder.SlowSample sample) {
        drawCard(context, theme, rect, class_2561.method_43471("elnelor.diagnostics.system"));
        int x = rect.x + 12;
        int y = rect.y + 27;
        drawMetric(context, theme, x, y, metricText("elnelor.diagnostics.metric.heap",
                mib(sample.heapUsedBytes()), mib(sample.heapCommittedBytes()), mib(sample.heapMaxBytes())));
        drawMetric(context, theme, x, y + 18, metricText("elnelor.diagnostics.metric.cpu",
                percent(sample.processCpuPercent()), percent(sample.renderThreadCpuPercent()),
                percent(sample.gpuUtilizationPercent())));
        drawMetric(context, theme, x, y + 36, metricText("elnelor.diagnostics.metric.gc",
                sample.gcCollections(), sample.gcTimeMs(), sample.lastGcPauseMs(), sample.maxGcPauseMs()));
        drawMetric(context, theme, x, y + 54, metricText("elnelor.diagnostics.metric.input",
                sample.liveThreads(), sample.mouseEvents(), decimal(sample.mouseDistancePx(), 0)));
    }

    /**
     * Every world value goes through metric(), so negatives print as unsupported; packet rates
     * keep one decimal and the other values are whole numbers.
     */
    private void drawWorldMetrics(class_332 context, UiTheme theme, Rect rect,
                                  PerformanceDiagnosticsRecorder.SlowSample sample) {
        drawCard(context, theme, rect, class_2561.method_43471("elnelor.diagnostics.world"));
        int x = rect.x + 12;
        int y = rect.y + 27;
        drawMetric(context, theme, x, y, metricText("elnelor.diagnostics.metric.entities",
                metric(sample.renderedEntities()), metric(sample.loadedEntities())));
        drawMetric(context, theme, x, y + 18, metricText("elnelor.diagnostics.metric.block_entities",
                metric(sample.renderedBlockEntities()), metric(sample.loadedBlockEntities()), metric(sample.particles())));
        drawMetric(context, theme, x, y + 36, metricText("elnelor.diagnostics.metric.chunks",
                metric(sample.visibleChunks()), metric(sample.loadedChunks()), metric(sample.renderChunkSections())));
        drawMetric(context, theme, x, y + 54, metricText("elnelor.diagnostics.metric.network",
                metric(sample.chunkRebuildQueue()), metric(sample.chunkUploadQueue()), metric(sample.chunkRebuildTasks()),
                metric(sample.chunkUploads()), metric(sample.pingMs()), metric(sample.packetsReceivedPerSecond(), 1),
                metric(sample.packetsSentPerSecond(), 1)));
    }

    /**
     * Picks one message by priority: error, recording, preparing, exporting, saved file, ready.
     * lastError() must be non-null because isBlank() is called on it; error and recording use the
     * error colour, saved uses the active colour.
     */
    private void drawStatus(class_332 context, UiTheme theme, Rect rect, PerformanceDiagnosticsRecorder recorder) {
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, 7, theme.sidebar());
        String message;
        int color = theme.mutedText();
        if (!recorder.lastError().isBlank()) {
            message = class_2561.method_43469("elnelor.diagnostics.error", recorder.lastError()).getString();
            color = theme.error();
        } else if (recorder.isRecording()) {
            message = class_2561.method_43471("elnelor.diagnostics.recording").getString();
            color = theme.error();
        } else if (recorder.isPreparingReport()) {
            message = class_2561.method_43471("elnelor.diagnostics.preparing").getString();
        } else if (recorder.isExporting()) {
            message = class_2561.method_43471("elnelor.diagnostics.exporting").getString();
        } else if (recorder.latestReportPath() != null) {
            message = class_2561.method_43469("elnelor.diagnostics.saved", fileName(recorder.latestReportPath())).getString();
            color = theme.active();
        } else {
            message = class_2561.method_43471("elnelor.diagnostics.ready").getString();
        }
        // The message and a width of rect.w - 16 go to method_27523, matching the 8px left inset;
        // y is offset by half of rect.h minus field_2000.
        context.method_27535(field_22793, class_2561.method_43470(field_22793.method_27523(message, rect.w - 16)),
                rect.x + 8, rect.y + (rect.h - field_22793.field_2000) / 2, color);
    }

    private void drawCard(class_332 context, UiTheme theme, Rect rect, class_2561 title) {
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, theme.card());
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, theme.border());
        context.method_27535(field_22793, title, rect.x + 12, rect.y + 9, theme.accent());
    }

    private void drawMetric(class_332 context, UiTheme theme, int x, int y, String value) {
        context.method_27535(field_22793, class_2561.method_43470(value), x, y, theme.text());
    }

    /**
     * Hover is passed on only when enabled, so disabled buttons never highlight; they are then
     * covered by an extra rounded fill that marks them as disabled.
     */
    private void drawActionButton(class_332 context, UiTheme theme, Rect rect, class_2561 label,
                                  boolean hovered, boolean enabled, boolean active) {
        GuiRenderUtils.drawButton(context, field_22793, label, rect.x, rect.y, rect.w, rect.h,
                theme, hovered && enabled, active);
        if (!enabled) GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, 0x68000000);
    }

    /**
     * Worked case for a 1000x500 screen: width 800, height 430, x 100, y 35, contentX 122 and
     * contentWidth 756; each action button is (756-24)/4 = 183 wide at x 122, 313, 504 and 695.
     */
    private Layout layout() {
        int width = Math.min(800, this.field_22789 - 24);
        // Height aims for 86% of the screen with a 390px floor, but the screen minus 20 caps it,
        // so on short screens the panel can end up below 390.
        int height = Math.min(Math.max(390, (int) (this.field_22790 * 0.86F)), this.field_22790 - 20);
        int x = (this.field_22789 - width) / 2;
        int y = (this.field_22790 - height) / 2;
        int contentX = x + 22;
        int contentWidth = width - 44;
        int gap = 8;
        int actionWidth = (contentWidth - gap * 3) / 4;
        int actionY = y + 62;
        Rect start = new Rect(contentX, actionY, actionWidth, 26);
        Rect stop = new Rect(start.right() + gap, actionY, actionWidth, 26);
        Rect export = new Rect(stop.right() + gap, actionY, actionWidth, 26);
        // The JFR button and the world card take the leftover width, so their right edges meet
        // contentX + contentWidth despite integer division.
        Rect jfr = new Rect(export.right() + gap, actionY, contentX + contentWidth - export.right() - gap, 26);
        Rect summary = new Rect(contentX, y + 98, contentWidth, 84);
        int metricY = summary.bottom() + 8;
        int metricWidth = (contentWidth - gap) / 2;
        Rect system = new Rect(contentX, metricY, metricWidth, 96);
        Rect world = new Rect(system.right() + gap, metricY, contentX + contentWidth - system.right() - gap, 96);
        Rect done = new Rect(x + width - 132, y + height - 36, 110, 24);
        // With the 1000x500 example, metricY is 225, so status starts at 329 and is max(24, 429 -
        // 225 - 112) = 92 tall, ending 8px above Done at 429; the height never drops below 24.
        Rect status = new Rect(contentX, metricY + 104, contentWidth,
                Math.max(24, done.y - metricY - 112));
        return new Layout(x, y, width, height, start, stop, export, jfr, summary, system, world, status, done);
    }

    /**
     * Negative means unavailable; otherwise whole mebibytes by truncating division, so 1,572,864
     * bytes prints as 1.
     */
    private static String mib(long value) {
        return value < 0 ? unsupported() : Long.toString(value / (1024L * 1024L));
    }

    private static String percent(double value) {
        // Negative means unavailable; otherwise one decimal with a percent sign, so 12.34 prints
        // as 12.3%.
        return value < 0 ? unsupported() : String.format(Locale.ROOT, "%.1f%%", value);
    }

    /**
     * Places 0 and 1 map directly; any other count falls to two decimals. Locale.ROOT keeps a dot
     * as the decimal separator.
     */
    private static String decimal(double value, int places) {
        return String.format(Locale.ROOT, places == 0 ? "%.0f" : places == 1 ? "%.1f" : "%.2f", value);
    }

    private static String metric(double value, int places) {
        return value < 0 ? unsupported() : decimal(value, places);
    }

    /**
     * Resolves the translation key with its arguments and returns the final string, which
     * drawMetric then wraps as literal text.
     */
    private static String metricText(String key, Object... arguments) {
        return class_2561.method_43469(key, arguments).getString();
    }

    /**
     * The int and long overloads share the same rule: negative prints as unsupported, anything
     * else as a plain integer.
     */
    private static String metric(int value) {
        return value < 0 ? unsupported() : Integer.toString(value);
    }

    private static String metric(long value) {
        return value < 0 ? unsupported() : Long.toString(value);
    }

    private static String unsupported() {
        return class_2561.method_43471("elnelor.diagnostics.unsupported").getString();
    }

    /**
     * A path with no file-name element, such as a root, falls back to the whole path text.
     */
    private static String fileName(Path path) {
        var name = path.getFileName();
        return name == null ? path.toString() : name.toString();
    }

    private record Layout(int left, int top, int width, int height, Rect start, Rect stop, Rect export, Rect jfr,
                          Rect summary, Rect system, Rect world, Rect status, Rect done) {}
    /**
     * Unlike ModuleSettingsScreen's Rect, contains() includes the right and bottom edges; right()
     * and bottom() give the exclusive ends used to chain layout rectangles.
     */
    private record Rect(int x, int y, int w, int h) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        }

        int right() {
            return x + w;
        }

        int bottom() {
            return y + h;
        }
    }
}
