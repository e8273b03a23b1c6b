/*
 * Measures game performance during a recording session and turns it into a JSON report. Each call
 * to onFrame times one frame and adds it to two ring-buffered series: one holding every frame and
 * one holding gameplay frames only. Gameplay frames are those not caught by a load event (world
 * change, respawn, teleport, loading screen, chunk reload) and not outside gameplay context. Every
 * 500 ms sampleSlowMetrics takes a snapshot of memory, GC, CPU, world, chunk, network and mouse
 * counters; static capture hooks feed it through activeRecorder. stop() freezes everything into a
 * RecordingSnapshot and hands it to a single writer thread that builds and saves the report, while
 * a separate JFR recording can be started and dumped on its own.
 */
package pl.elnelor.client.features.performance;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.management.GarbageCollectionNotificationInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.ListenerNotFoundException;
import javax.management.NotificationEmitter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

import jdk.jfr.Recording;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.class_3928;
import net.minecraft.class_435;
import net.minecraft.class_640;
import net.minecraft.class_846;

/**
 * Calls follow a lifecycle: start, then onFrame and recordMousePosition on each frame, then stop.
 * Export and report reads are only meaningful after the background build clears preparingReport.
 */
public final class PerformanceDiagnosticsRecorder {
    /**
     * Each series keeps up to 300,000 frame times. One array is 2.4 MB of longs, and at 144 fps it
     * holds about 34 minutes before the oldest frames are overwritten. Totals keep counting after
     * that.
     */
    private static final int MAX_FRAME_SAMPLES = 300 * 1000;
    /**
     * Live stats sort only the newest 4,096 frames, so each live refresh costs the same however
     * long the session runs.
     */
    private static final int LIVE_FRAME_SAMPLES = 4_096;
    /**
     * 14,400 samples at one per 500 ms is two hours. Later samples still update latestSlowSample
     * but are not stored in the report.
     */
    private static final int MAX_PERIODIC_SAMPLES = 4 * 60 * 60;
    private static final int MAX_STUTTER_SNAPSHOTS = 512;
    private static final int MAX_WORLD_LOAD_EVENTS = 256;
    /**
     * Half a second between slow metric samples; live stats refresh on the same schedule.
     */
    private static final long SLOW_SAMPLE_INTERVAL_NS = 500_000_000L;
    /**
     * Floor for the adaptive stutter threshold, so a fast baseline cannot make ordinary 20 ms
     * frames count as stutters.
     */
    private static final long MIN_STUTTER_NS = 33_000_000L;
    /**
     * A gap longer than 60 s between frames is not treated as a frame. It only increments the
     * ignored long pause count of the all-frames series.
     */
    private static final long MAX_VALID_FRAME_NS = 60_000_000_000L;
    /**
     * A frame longer than 250 ms is a loading pause only when some other load signal fired that
     * frame or a load event is already open.
     */
    private static final long LARGE_LOADING_PAUSE_NS = 250_000_000L;
    /**
     * Each grace value pushes the gameplay exclusion deadline to now plus grace. When triggers
     * overlap, the latest deadline wins.
     */
    private static final long WORLD_CHANGE_GRACE_NS = 4_000_000_000L;
    private static final long RESPAWN_GRACE_NS = 2_500_000_000L;
    private static final long TELEPORT_GRACE_NS = 2_000_000_000L;
    private static final long CHUNK_RELOAD_GRACE_NS = 1_500_000_000L;
    private static final long LOADING_SCREEN_GRACE_NS = 2_000_000_000L;
    /**
     * Compared against squared distance so no square root is needed each frame: 144 means a move
     * of 12 blocks or more between two frames.
     */
    private static final double TELEPORT_DISTANCE_SQUARED = 12.0D * 12.0D;
    /**
     * A change of 64 or more loaded chunks counts as a reload only alongside a primary load
     * signal. A change of 128 or more counts on its own if the chunk task or queue threshold below
     * is also reached.
     */
    private static final int CHUNK_COUNT_CORRELATED_RELOAD_DELTA = 64;
    private static final int CHUNK_COUNT_CLEAR_BURST_DELTA = 128;
    private static final int CHUNK_TASK_CLEAR_BURST_THRESHOLD = 512;
    private static final int CHUNK_QUEUE_CLEAR_BURST_THRESHOLD = 128;
    /**
     * Counted strictly greater than each limit. The indexes map in order to framesOver6Ms, 8Ms,
     * 10Ms, 16_7Ms and 33Ms in Summary.
     */
    private static final long[] FRAME_LIMITS_NS = {
            6_000_000L, 8_000_000L, 10_000_000L, 16_700_000L, 33_000_000L
    };
    /**
     * Millisecond precision in file names keeps quick successive saves apart before uniquePath
     * needs a suffix.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS", Locale.ROOT);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One daemon thread runs every report build, export and JFR dump, so they run one after
     * another. It does not keep the JVM alive on exit.
     */
    private static final ExecutorService FILE_EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Bright Client diagnostics writer");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Static hooks called from rendering code reach the running instance only through this
     * reference, which is set in start and cleared in stop.
     */
    private static volatile PerformanceDiagnosticsRecorder activeRecorder;
    private final MemoryMXBean memoryBean = ManagementFactory.getMemoryMXBean();
    private final OperatingSystemMXBean operatingSystemBean = ManagementFactory.getOperatingSystemMXBean();
    private final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
    private final List<GarbageCollectorMXBean> garbageCollectors = ManagementFactory.getGarbageCollectorMXBeans();
    /**
     * Written by GC notification listener threads and read when sampling, hence atomics. Both
     * reset to zero at start.
     */
    private final AtomicLong lastGcPauseMs = new AtomicLong();
    private final AtomicLong maxGcPauseMs = new AtomicLong();
    private final List<GcListenerRegistration> gcListeners = new ArrayList<>();
    private final SodiumDiagnosticsBridge sodiumDiagnosticsBridge = new SodiumDiagnosticsBridge();

    /**
     * Volatile flags and results are read by UI callers and written from the writer thread, so
     * each value must be visible across threads.
     */
    private volatile boolean recording;
    private volatile boolean preparingReport;
    private volatile boolean exporting;
    private volatile DiagnosticsReport latestReport;
    private volatile Path latestReportPath;
    private volatile String lastError = "";
    private volatile LiveStats allFramesLiveStats = LiveStats.empty();
    private volatile LiveStats gameplayLiveStats = LiveStats.empty();
    private volatile SlowSample latestSlowSample = SlowSample.empty();

    /**
     * Null between stop and the next start. onFrame and refreshLiveStats rely on recording being
     * false during that window.
     */
    private FrameSeries allFrames;
    private FrameSeries gameplayFrames;
    private List<SlowSample> periodicSamples = new ArrayList<>();
    private List<StutterSnapshot> allFrameStutterSnapshots = new ArrayList<>();
    private List<StutterSnapshot> gameplayStutterSnapshots = new ArrayList<>();
    private List<WorldArenaLoadEvent> worldArenaLoadEvents = new ArrayList<>();
    /**
     * Open load event, if any. It stays open until a frame arrives after gameplayExcludedUntilNs
     * or recording stops.
     */
    private MutableWorldArenaLoadEvent activeLoadEvent;
    /**
     * Exclusion deadline in System.nanoTime units. Zero whenever no load event is open.
     */
    private long gameplayExcludedUntilNs;
    private long excludedLoadFrames;
    private long excludedLoadFrameTimeNs;
    private long excludedNonGameplayFrames;
    private long excludedNonGameplayFrameTimeNs;
    /**
     * Compared by reference identity with the current client fields on each frame to detect
     * replacement, not equality.
     */
    private Object lastWorldIdentity;
    private Object lastPlayerIdentity;
    private String lastDimension = "none";
    private boolean hasPlayerPosition;
    private double lastPlayerX;
    private double lastPlayerY;
    private double lastPlayerZ;
    /**
     * -1 means the count was unknown last frame, which disables the chunk delta check.
     */
    private int lastLoadedChunkCount = -1;
    /**
     * Value of chunkRebuildTaskTotal seen on the previous frame. The difference gives the tasks
     * submitted during one frame.
     */
    private long lastFrameChunkTaskTotal;
    /**
     * Collector totals at start. Subtracting them makes reported GC counts and times cover this
     * session only.
     */
    private long gcCollectionsBaseline;
    private long gcTimeBaselineMs;
    private long startedNs;
    private long lastFrameNs;
    private long lastSlowSampleNs;
    private String startedAt = "";
    private String minecraftVersion = "";
    private Map<String, String> compatibilityMods = Map.of();
    private long renderThreadId = -1L;
    private boolean threadCpuAvailable;
    /**
     * Previous CPU and wall readings for the render thread. Each sample reports usage over the
     * interval since the last one.
     */
    private long previousRenderCpuNs = -1L;
    private long previousRenderCpuWallNs = -1L;
    private boolean hasMousePosition;
    private double lastMouseX;
    private double lastMouseY;
    private int mouseEvents;
    private double mouseDistancePx;
    /**
     * -1 until a hook reports counts. Reset on world change so counts from the previous world are
     * never shown for the new one.
     */
    private volatile int capturedRenderedEntities = -1;
    private volatile int capturedRenderedBlockEntities = -1;
    private volatile String capturedRendererMetricsSource = "unsupported";
    /**
     * Set once a vanilla or sodium chunk hook fires. Without it, rebuild task and upload counts
     * are reported as -1 rather than a misleading zero.
     */
    private volatile boolean vanillaChunkMetricsObserved;
    private volatile boolean sodiumChunkMetricsObserved;
    /**
     * Peaks start at -1, meaning "no reading". Hooks raise them, and samples or frames drain them
     * with getAndSet.
     */
    private final AtomicInteger chunkRebuildQueuePeak = new AtomicInteger(-1);
    private final AtomicInteger chunkUploadQueuePeak = new AtomicInteger(-1);
    private final AtomicInteger chunkWorkQueuePeak = new AtomicInteger(-1);
    /**
     * Counters since the last slow sample, drained to zero each sample. chunkRebuildTaskTotal is
     * never drained and feeds per-frame deltas.
     */
    private final AtomicLong chunkRebuildTasksSinceSample = new AtomicLong();
    private final AtomicLong chunkUploadsSinceSample = new AtomicLong();
    private final AtomicLong chunkRebuildTaskTotal = new AtomicLong();

    /**
     * Non-null while a JFR recording runs. jfrSaving covers the time after stopJfr until the dump
     * finishes.
     */
    private volatile Recording jfrRecording;
    private volatile boolean jfrSaving;
    private volatile Path latestJfrPath;

    /**
     * Refuses while recording or while a previous report is still being built, because both would
     * share the same fields. All per-session state is reset before recording becomes true, so
     * hooks and onFrame never see leftovers from the last session.
     */
    public synchronized boolean start(class_310 client) {
        if (recording || preparingReport) {
            return false;
        }

        allFrames = new FrameSeries();
        gameplayFrames = new FrameSeries();
        periodicSamples = new ArrayList<>();
        allFrameStutterSnapshots = new ArrayList<>();
        gameplayStutterSnapshots = new ArrayList<>();
        worldArenaLoadEvents = new ArrayList<>();
        activeLoadEvent = null;
        gameplayExcludedUntilNs = 0L;
        excludedLoadFrames = 0L;
        excludedLoadFrameTimeNs = 0L;
        excludedNonGameplayFrames = 0L;
        excludedNonGameplayFrameTimeNs = 0L;
        mouseEvents = 0;
        mouseDistancePx = 0.0D;
        hasMousePosition = false;
        capturedRenderedEntities = -1;
        capturedRenderedBlockEntities = -1;
        capturedRendererMetricsSource = "unsupported";
        vanillaChunkMetricsObserved = false;
        sodiumChunkMetricsObserved = false;
        chunkRebuildQueuePeak.set(-1);
        chunkUploadQueuePeak.set(-1);
        chunkWorkQueuePeak.set(-1);
        chunkRebuildTasksSinceSample.set(0L);
        chunkUploadsSinceSample.set(0L);
        chunkRebuildTaskTotal.set(0L);
        lastFrameChunkTaskTotal = 0L;
        lastGcPauseMs.set(0L);
        maxGcPauseMs.set(0L);
        captureGcBaseline();
        lastError = "";
        latestReport = null;
        latestReportPath = null;
        latestSlowSample = SlowSample.empty();
        allFramesLiveStats = LiveStats.empty();
        gameplayLiveStats = LiveStats.empty();
        startedNs = System.nanoTime();
        lastFrameNs = startedNs;
        // Set one interval in the past so the first onFrame samples at once when no client was
        // passed and the immediate sample below was skipped.
        lastSlowSampleNs = startedNs - SLOW_SAMPLE_INTERVAL_NS;
        startedAt = Instant.now().toString();
        minecraftVersion = client == null ? "unknown" : client.method_1515();
        compatibilityMods = detectCompatibilityMods();
        // Seeds the last-known world, player, dimension and chunk count so the first frame does
        // not see a change and open a spurious load event.
        initializeGameplayContext(client);
        // Records the calling thread for CPU readings, so start is expected to run on the thread
        // that later calls onFrame.
        prepareRenderThreadCpu();
        startGcMonitoring();
        // Set after all resets so the static hooks, which check this flag, start counting only
        // once state is fresh.
        recording = true;
        activeRecorder = this;

        if (client != null) {
            sampleSlowMetrics(client, startedNs);
        }

        return true;
    }

    /**
     * Takes a last sample, closes any open load event at the stop time and detaches GC listeners.
     * It then copies all collected data into an immutable snapshot for the writer thread. Returns
     * false when not recording.
     */
    public synchronized boolean stop(class_310 client) {
        if (!recording) {
            return false;
        }

        long stoppedNs = System.nanoTime();
        if (client != null) {
            sampleSlowMetrics(client, stoppedNs);
        }
        recording = false;
        if (activeRecorder == this) {
            activeRecorder = null;
        }
        // Zeroing this makes a stray onFrame after stop produce a huge delta, but recording is
        // already false so it returns early.
        lastFrameNs = 0L;
        finishActiveLoadEvent(stoppedNs);
        stopGcMonitoring();

        // Lists are copied. The frame arrays are passed by reference, and this instance drops the
        // series right after, so no later frame writes into them.
        RecordingSnapshot snapshot = new RecordingSnapshot(
                startedAt,
                minecraftVersion,
                compatibilityMods,
                startedNs,
                stoppedNs,
                allFrames.snapshot(),
                gameplayFrames.snapshot(),
                excludedLoadFrames,
                excludedLoadFrameTimeNs,
                excludedNonGameplayFrames,
                excludedNonGameplayFrameTimeNs,
                List.copyOf(periodicSamples),
                List.copyOf(allFrameStutterSnapshots),
                List.copyOf(gameplayStutterSnapshots),
                List.copyOf(worldArenaLoadEvents)
        );

        allFrames = null;
        gameplayFrames = null;
        // Blocks start and exportLatest until buildAndSave clears it in its finally block.
        preparingReport = true;
        CompletableFuture.runAsync(() -> buildAndSave(snapshot), FILE_EXECUTOR);
        return true;
    }

    /**
     * Runs once per frame without locking. Frame time is the wall time since the previous call, so
     * the first frame after start includes any delay since start. Valid frames (over 0 and up to
     * 60 s) go to all-frames, and then to exactly one of gameplay, load exclusion or non-gameplay
     * exclusion.
     */
    public void onFrame(class_310 client) {
        if (!recording) {
            return;
        }

        long now = System.nanoTime();
        long frameTimeNs = now - lastFrameNs;
        lastFrameNs = now;

        if (frameTimeNs > 0L && frameTimeNs <= MAX_VALID_FRAME_NS) {
            // Closes an event whose deadline passed before this frame, so this frame is not
            // charged to it and any new trigger opens a fresh event.
            finishExpiredLoadEvent(now);
            boolean loadSignal = updateGameplayContext(client, now, frameTimeNs);
            // A long frame alone does not start a load event. For example, a 300 ms frame during
            // quiet gameplay stays in the gameplay series as a stutter. With a teleport on the
            // same frame, it extends the open event.
            if (frameTimeNs > LARGE_LOADING_PAUSE_NS && (loadSignal || isLoadEventActive(now))) {
                triggerLoadEvent(LoadEventReason.LARGE_LOADING_PAUSE, now, frameTimeNs, LOADING_SCREEN_GRACE_NS, 0.0D, lastDimension, lastDimension);
            }

            recordSeriesFrame(allFrames, allFrameStutterSnapshots, frameTimeNs, now);
            // Load exclusion takes priority over the non-gameplay branch: a frame that is both is
            // counted as a load frame.
            if (isGameplayContext(client) && !isLoadEventActive(now)) {
                recordSeriesFrame(gameplayFrames, gameplayStutterSnapshots, frameTimeNs, now);
            } else if (isLoadEventActive(now)) {
                excludedLoadFrames += 1L;
                excludedLoadFrameTimeNs += frameTimeNs;
                if (activeLoadEvent != null) {
                    activeLoadEvent.recordFrame(frameTimeNs, now);
                }
            } else {
                excludedNonGameplayFrames += 1L;
                excludedNonGameplayFrameTimeNs += frameTimeNs;
            }
        } else if (frameTimeNs > MAX_VALID_FRAME_NS) {
            // Only the all-frames series counts ignored pauses, so the gameplay summary always
            // reports zero of them.
            allFrames.ignoreLongPause();
        }

        // Sampling runs even for invalid frame times, so metrics keep flowing across long pauses.
        if (now - lastSlowSampleNs >= SLOW_SAMPLE_INTERVAL_NS) {
            sampleSlowMetrics(client, now);
            refreshLiveStats(now);
        }
    }

    /**
     * Adds the straight-line distance between consecutive cursor positions: moving from (100, 100)
     * to (103, 104) adds 5 px and one event. The first position after start only sets the
     * reference. A jump of 10,000 px or more on either axis resets the reference without being
     * counted. sampleSlowMetrics drains the totals.
     */
    public void recordMousePosition(double x, double y) {
        if (!recording || !Double.isFinite(x) || !Double.isFinite(y)) {
            return;
        }
        if (hasMousePosition) {
            double deltaX = x - lastMouseX;
            double deltaY = y - lastMouseY;
            if (Math.abs(deltaX) >= 10_000.0D || Math.abs(deltaY) >= 10_000.0D) {
                lastMouseX = x;
                lastMouseY = y;
                hasMousePosition = true;
                return;
            }
            mouseDistancePx += Math.hypot(deltaX, deltaY);
            mouseEvents += 1;
        }
        lastMouseX = x;
        lastMouseY = y;
        hasMousePosition = true;
    }

    /**
     * Writes another file for the report already built. It refuses while recording, while a report
     * is being built, or while an export is in progress. The write runs on the writer thread, and
     * failures land in lastError.
     */
    public boolean exportLatest() {
        DiagnosticsReport report = latestReport;
        if (report == null || recording || preparingReport || exporting) {
            return false;
        }
        exporting = true;
        lastError = "";
        CompletableFuture.runAsync(() -> {
            try {
                latestReportPath = writeReport(report);
            } catch (IOException exception) {
                lastError = safeError(exception);
            } finally {
                exporting = false;
            }
        }, FILE_EXECUTOR);
        return true;
    }

    /**
     * Starts an on-disk JFR recording capped at 256 MB. It takes GC events, CPU load every second,
     * execution samples every 20 ms, and monitor waits and thread parks of 10 ms or more. Any
     * failure closes the partly built recording, records the error and returns false.
     */
    public synchronized boolean startJfr() {
        if (jfrRecording != null || jfrSaving) {
            return false;
        }

        // This local shadows the recording flag field; only the JFR object is meant here.
        Recording recording = null;
        try {
            recording = new Recording();
            recording.setName("Bright Client performance diagnostics");
            recording.setToDisk(true);
            recording.setMaxSize(256L * 1024L * 1024L);
            recording.enable("jdk.GarbageCollection");
            recording.enable("jdk.GCHeapSummary");
            recording.enable("jdk.CPULoad").withPeriod(Duration.ofSeconds(1));
            recording.enable("jdk.ExecutionSample").withPeriod(Duration.ofMillis(20));
            recording.enable("jdk.JavaMonitorWait").withThreshold(Duration.ofMillis(10));
            recording.enable("jdk.ThreadPark").withThreshold(Duration.ofMillis(10));
            recording.start();
            jfrRecording = recording;
            lastError = "";
            return true;
        } catch (Throwable throwable) {
            if (recording != null) {
                recording.close();
            }
            lastError = safeError(throwable);
            return false;
        }
    }

    /**
     * Clears jfrRecording at once, so isJfrRunning turns false while jfrSaving stays true until
     * the dump completes. The recording is closed in finally whether the dump succeeds or not.
     */
    public synchronized boolean stopJfr() {
        Recording recording = jfrRecording;
        if (recording == null || jfrSaving) {
            return false;
        }
        jfrRecording = null;
        jfrSaving = true;
        CompletableFuture.runAsync(() -> {
            try {
                Path directory = diagnosticsDirectory();
                Files.createDirectories(directory);
                // The file name is chosen before stopping the recording. The stop must come before
                // dump so the file holds a finished recording.
                Path dumpPath = uniquePath(directory, "bright-jfr-", ".jfr");
                recording.stop();
                recording.dump(dumpPath);
                latestJfrPath = dumpPath;
            } catch (Throwable throwable) {
                lastError = safeError(throwable);
            } finally {
                recording.close();
                jfrSaving = false;
            }
        }, FILE_EXECUTOR);
        return true;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPreparingReport() {
        return preparingReport;
    }

    public boolean isExporting() {
        return exporting;
    }

    public boolean isJfrRunning() {
        return jfrRecording != null;
    }

    public boolean isJfrSaving() {
        return jfrSaving;
    }

    public DiagnosticsReport latestReport() {
        return latestReport;
    }

    public Path latestReportPath() {
        return latestReportPath;
    }

    public Path latestJfrPath() {
        return latestJfrPath;
    }

    public String lastError() {
        return lastError;
    }

    public LiveStats liveStats() {
        return gameplayLiveStats;
    }

    public LiveStats allFramesLiveStats() {
        return allFramesLiveStats;
    }

    /**
     * Counts the open event too, so a live display includes a load that is still in progress.
     */
    public int worldLoadEventCount() {
        return worldArenaLoadEvents.size() + (activeLoadEvent == null ? 0 : 1);
    }

    public SlowSample latestSlowSample() {
        return latestSlowSample;
    }

    /**
     * The GPU metric is requested exactly while a recording is active.
     */
    public static boolean isGpuMetricRequested() {
        return isRecordingActive();
    }

    public static boolean isRecordingActive() {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        return recorder != null && recorder.recording;
    }

    /**
     * Negative counts are clamped to zero. Only the last call before a sample matters, since the
     * values are overwritten rather than summed.
     */
    public static void captureRenderedWorldCounts(int entities, int blockEntities) {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        if (recorder == null || !recorder.recording) return;
        recorder.capturedRenderedEntities = Math.max(0, entities);
        recorder.capturedRenderedBlockEntities = Math.max(0, blockEntities);
        recorder.capturedRendererMetricsSource = "vanilla";
    }

    /**
     * Tags the counts with the bridge's source string. sampleSlowMetrics uses them under sodium
     * only when that string starts with "sodium-".
     */
    public static void captureSodiumRenderedWorldCounts(int entities, int blockEntities) {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        if (recorder == null || !recorder.recording) return;
        recorder.capturedRenderedEntities = Math.max(0, entities);
        recorder.capturedRenderedBlockEntities = Math.max(0, blockEntities);
        recorder.capturedRendererMetricsSource = recorder.sodiumDiagnosticsBridge.source();
    }

    public static void captureChunkTaskSubmitted() {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        if (recorder == null || !recorder.recording) return;
        recorder.vanillaChunkMetricsObserved = true;
        recorder.recordChunkTaskSubmitted();
    }

    public static void captureSodiumChunkTaskSubmitted() {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        if (recorder == null || !recorder.recording) return;
        recorder.sodiumChunkMetricsObserved = true;
        recorder.recordChunkTaskSubmitted();
    }

    /**
     * Adds only positive counts, so zero or negative reports still mark sodium metrics as observed
     * without changing totals.
     */
    public static void captureSodiumChunkUploads(int uploadCount) {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        if (recorder == null || !recorder.recording) return;
        recorder.sodiumChunkMetricsObserved = true;
        if (uploadCount > 0) {
            recorder.chunkUploadsSinceSample.addAndGet(uploadCount);
        }
    }

    public static void markSodiumChunkMetricsAvailable() {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        if (recorder != null && recorder.recording) {
            recorder.sodiumChunkMetricsObserved = true;
        }
    }

    private void recordChunkTaskSubmitted() {
        chunkRebuildTasksSinceSample.incrementAndGet();
        chunkRebuildTaskTotal.incrementAndGet();
    }

    /**
     * Raises the rebuild, upload and combined work queue peaks. The combined peak is the larger of
     * the two queues. The current upload queue length is also added to the uploads counter.
     */
    public static void captureChunkBuilderState(int rebuildQueue, int uploadQueue) {
        PerformanceDiagnosticsRecorder recorder = activeRecorder;
        if (recorder == null || !recorder.recording) return;
        recorder.vanillaChunkMetricsObserved = true;
        updatePeak(recorder.chunkRebuildQueuePeak, rebuildQueue);
        updatePeak(recorder.chunkUploadQueuePeak, uploadQueue);
        updatePeak(recorder.chunkWorkQueuePeak, Math.max(rebuildQueue, uploadQueue));
        if (uploadQueue > 0) {
            recorder.chunkUploadsSinceSample.addAndGet(uploadQueue);
        }
    }

    /**
     * Negative readings are skipped, so a peak stays at -1 ("none seen") until a real value
     * arrives. accumulateAndGet keeps the maximum under concurrent hooks.
     */
    private static void updatePeak(AtomicInteger peak, int value) {
        if (value >= 0) {
            peak.accumulateAndGet(value, Math::max);
        }
    }

    /**
     * A snapshot is stored only when the series reports a stutter. It carries the latest slow
     * sample, which may be up to 500 ms old. Each series keeps at most 512 snapshots, while its
     * stutterCount keeps counting past that.
     */
    private void recordSeriesFrame(FrameSeries series, List<StutterSnapshot> snapshots, long frameTimeNs, long now) {
        long stutterThresholdNs = series.recordFrame(frameTimeNs);
        if (stutterThresholdNs <= 0L || snapshots.size() >= MAX_STUTTER_SNAPSHOTS) {
            return;
        }

        snapshots.add(new StutterSnapshot(
                nanosToSeconds(now - startedNs),
                nanosToMillis(frameTimeNs),
                nanosToMillis(stutterThresholdNs),
                latestSlowSample
        ));
    }

    private void initializeGameplayContext(class_310 client) {
        lastWorldIdentity = client == null ? null : client.field_1687;
        lastPlayerIdentity = client == null ? null : client.field_1724;
        lastDimension = dimensionOf(client);
        lastLoadedChunkCount = loadedChunkCount(client);
        if (client != null && client.field_1724 != null) {
            lastPlayerX = client.field_1724.method_23317();
            lastPlayerY = client.field_1724.method_23318();
            lastPlayerZ = client.field_1724.method_23321();
            hasPlayerPosition = true;
        } else {
            hasPlayerPosition = false;
        }
    }

    /**
     * Compares this frame's client state with the previous frame's and fires load triggers.
     * Returns true if any trigger fired. A new field_1687 reference beats a new player reference
     * through else-if. The teleport check runs only when both references are unchanged. The
     * last-known values are updated at the end, so every check compares against exactly one frame
     * earlier.
     */
    private boolean updateGameplayContext(class_310 client, long now, long frameTimeNs) {
        if (client == null) {
            return false;
        }

        boolean loadSignal = false;

        Object worldIdentity = client.field_1687;
        Object playerIdentity = client.field_1724;
        String dimension = dimensionOf(client);

        if (worldIdentity != lastWorldIdentity) {
            triggerLoadEvent(LoadEventReason.WORLD_OR_ARENA_CHANGE, now, frameTimeNs, WORLD_CHANGE_GRACE_NS, 0.0D, lastDimension, dimension);
            loadSignal = true;
            capturedRenderedEntities = -1;
            capturedRenderedBlockEntities = -1;
            capturedRendererMetricsSource = "unsupported";
        } else if (playerIdentity != null && playerIdentity != lastPlayerIdentity) {
            triggerLoadEvent(LoadEventReason.RESPAWN, now, frameTimeNs, RESPAWN_GRACE_NS, 0.0D, lastDimension, dimension);
            loadSignal = true;
        }

        if (client.field_1724 != null) {
            double x = client.field_1724.method_23317();
            double y = client.field_1724.method_23318();
            double z = client.field_1724.method_23321();
            // Example: moving from (0, 64, 0) to (10, 64, 8) gives 100 + 64 = 164, which is at
            // least 144, so a teleport of about 12.8 blocks is recorded.
            if (hasPlayerPosition && worldIdentity == lastWorldIdentity && playerIdentity == lastPlayerIdentity) {
                double deltaX = x - lastPlayerX;
                double deltaY = y - lastPlayerY;
                double deltaZ = z - lastPlayerZ;
                double distanceSquared = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
                if (distanceSquared >= TELEPORT_DISTANCE_SQUARED) {
                    double distance = Math.sqrt(distanceSquared);
                    triggerLoadEvent(LoadEventReason.TELEPORT, now, frameTimeNs, TELEPORT_GRACE_NS, distance, lastDimension, dimension);
                    loadSignal = true;
                }
            }
            lastPlayerX = x;
            lastPlayerY = y;
            lastPlayerZ = z;
            hasPlayerPosition = true;
        } else {
            // Clearing the flag stops the next position from being compared with one taken before
            // the player was absent.
            hasPlayerPosition = false;
        }

        if (client.field_1755 instanceof class_3928
                || client.field_1755 instanceof class_435
                || client.method_18506() != null) {
            triggerLoadEvent(LoadEventReason.LOADING_SCREEN, now, frameTimeNs, LOADING_SCREEN_GRACE_NS, 0.0D, lastDimension, dimension);
            loadSignal = true;
        }

        // The chunk delta is zero across a change of field_1687 or when either count is unknown,
        // so a world switch cannot also count as a chunk burst.
        int loadedChunks = loadedChunkCount(client);
        int loadedChunkDelta = worldIdentity == lastWorldIdentity && loadedChunks >= 0 && lastLoadedChunkCount >= 0
                ? Math.abs(loadedChunks - lastLoadedChunkCount)
                : 0;
        long chunkTaskTotal = chunkRebuildTaskTotal.get();
        long newChunkTasks = Math.max(0L, chunkTaskTotal - lastFrameChunkTaskTotal);
        lastFrameChunkTaskTotal = chunkTaskTotal;
        // Drains the combined queue peak every frame. sampleSlowMetrics also feeds it, so a peak
        // is seen by whichever frame reads it first.
        int chunkQueuePeak = chunkWorkQueuePeak.getAndSet(-1);
        // && binds tighter than ||: either a signal fired this frame, or an open event has a
        // reason other than a lone chunk_reload.
        boolean relatedPrimaryLoad = loadSignal || activeLoadEvent != null && activeLoadEvent.hasPrimaryReason();
        // Example: a delta of 80 chunks on a teleport frame counts as a reload. The same 80 with
        // no other signal does not, and a clear burst needs 128 or more plus heavy chunk work.
        boolean correlatedReload = loadedChunkDelta >= CHUNK_COUNT_CORRELATED_RELOAD_DELTA && relatedPrimaryLoad;
        boolean clearChunkBurst = loadedChunkDelta >= CHUNK_COUNT_CLEAR_BURST_DELTA
                && (newChunkTasks >= CHUNK_TASK_CLEAR_BURST_THRESHOLD
                || chunkQueuePeak >= CHUNK_QUEUE_CLEAR_BURST_THRESHOLD);
        if (correlatedReload || clearChunkBurst) {
            triggerLoadEvent(LoadEventReason.CHUNK_RELOAD, now, frameTimeNs, CHUNK_RELOAD_GRACE_NS, 0.0D, lastDimension, dimension);
            loadSignal = true;
        }

        lastWorldIdentity = worldIdentity;
        lastPlayerIdentity = playerIdentity;
        lastDimension = dimension;
        lastLoadedChunkCount = loadedChunks;
        return loadSignal;
    }

    /**
     * Gameplay means field_1687 and field_1724 are set, field_1755 is null and method_18506
     * returns null.
     */
    private boolean isGameplayContext(class_310 client) {
        return client != null && client.field_1687 != null && client.field_1724 != null && client.field_1755 == null && client.method_18506() == null;
    }

    /**
     * After the deadline passes, the event object remains until finishExpiredLoadEvent closes it,
     * but frames are no longer excluded.
     */
    private boolean isLoadEventActive(long now) {
        return activeLoadEvent != null && now <= gameplayExcludedUntilNs;
    }

    /**
     * Merges into the open event or opens a new one. The start is backdated by the triggering
     * frame's duration so that slow frame falls inside the event, never before recording start.
     * Example: a trigger at 5.0 s after start on a 300 ms frame starts the event at 4.7 s. The
     * deadline only moves later.
     */
    private void triggerLoadEvent(LoadEventReason reason, long now, long frameTimeNs, long graceNs, double teleportDistance, String fromDimension, String toDimension) {
        finishExpiredLoadEvent(now);
        long eventStartNs = Math.max(startedNs, now - Math.max(0L, frameTimeNs));
        if (activeLoadEvent == null) {
            activeLoadEvent = new MutableWorldArenaLoadEvent(eventStartNs, fromDimension, toDimension);
        }
        activeLoadEvent.addReason(reason, teleportDistance, toDimension);
        gameplayExcludedUntilNs = Math.max(gameplayExcludedUntilNs, now + graceNs);
    }

    /**
     * The event is closed at its deadline, not at now, so idle time after the grace window is not
     * added to its duration.
     */
    private void finishExpiredLoadEvent(long now) {
        if (activeLoadEvent != null && now > gameplayExcludedUntilNs) {
            finishActiveLoadEvent(gameplayExcludedUntilNs);
        }
    }

    /**
     * Only the first 256 events are kept, but the state is reset in every case so a new event can
     * open.
     */
    private void finishActiveLoadEvent(long endNs) {
        if (activeLoadEvent == null) {
            return;
        }
        if (worldArenaLoadEvents.size() < MAX_WORLD_LOAD_EVENTS) {
            worldArenaLoadEvents.add(activeLoadEvent.toRecord(startedNs, endNs));
        }
        activeLoadEvent = null;
        gameplayExcludedUntilNs = 0L;
    }

    /**
     * Returns "none" when there is no client or field_1687, matching the default of lastDimension.
     */
    private static String dimensionOf(class_310 client) {
        if (client == null || client.field_1687 == null) {
            return "none";
        }
        return client.field_1687.method_27983().method_29177().toString();
    }

    /**
     * Returns -1 when the count cannot be read, which disables the chunk delta comparisons.
     */
    private static int loadedChunkCount(class_310 client) {
        if (client == null || client.field_1687 == null) {
            return -1;
        }
        return client.field_1687.method_2935().method_14151();
    }

    /**
     * Builds one SlowSample and stores it as the latest and in the periodic list. Unavailable
     * metrics stay -1 or "unsupported". World, particle and network reads each sit in their own
     * try, so a failure in one group leaves the others intact. Counters accumulated since the
     * previous sample are drained here.
     */
    private void sampleSlowMetrics(class_310 client, long now) {
        lastSlowSampleNs = now;
        MemoryUsage heap = memoryBean.getHeapMemoryUsage();

        long gcCollections = 0L;
        long gcTimeMs = 0L;
        for (GarbageCollectorMXBean collector : garbageCollectors) {
            gcCollections += Math.max(0L, collector.getCollectionCount());
            gcTimeMs += Math.max(0L, collector.getCollectionTime());
        }

        // Totals are made relative to the start baseline and clamped at zero, because collectors
        // may report -1 when a value is undefined.
        gcCollections = Math.max(0L, gcCollections - gcCollectionsBaseline);
        gcTimeMs = Math.max(0L, gcTimeMs - gcTimeBaselineMs);

        double processCpu = processCpuPercent();
        double renderCpu = renderThreadCpuPercent(now);
        int loadedEntities = -1;
        int renderedEntities = -1;
        int loadedBlockEntities = -1;
        int renderedBlockEntities = -1;
        int particles = -1;
        int loadedChunks = -1;
        int visibleChunks = -1;
        int renderChunkSections = -1;
        int chunkRebuildQueue = -1;
        int chunkUploadQueue = -1;
        int freeChunkBuffers = -1;
        // Drained to zero, so each sample reports tasks and uploads since the previous sample
        // only.
        long chunkRebuildTasks = chunkRebuildTasksSinceSample.getAndSet(0L);
        long chunkUploads = chunkUploadsSinceSample.getAndSet(0L);
        String rendererMetricsSource = "unsupported";
        String chunkMetricsSource = "unsupported";
        int pingMs = -1;
        float packetsReceived = -1.0F;
        float packetsSent = -1.0F;
        String dimension = "none";
        boolean sodiumLoaded = sodiumDiagnosticsBridge.isSodiumLoaded();
        SodiumDiagnosticsBridge.Snapshot sodiumSnapshot = sodiumLoaded
                ? sodiumDiagnosticsBridge.sample()
                : SodiumDiagnosticsBridge.Snapshot.unsupported();

        try {
            if (client.field_1687 != null) {
                loadedEntities = client.field_1687.method_18120();
                loadedBlockEntities = client.field_1687.method_72019().size();
                loadedChunks = client.field_1687.method_2935().method_14151();
                dimension = client.field_1687.method_27983().method_29177().toString();
                // Captured renderer counts are used only if both are set. When sodium is loaded,
                // they must also have come from the sodium hook, so vanilla hook values are not
                // mixed in.
                if (capturedRenderedEntities >= 0
                        && capturedRenderedBlockEntities >= 0
                        && (!sodiumLoaded || capturedRendererMetricsSource.startsWith("sodium-"))) {
                    renderedEntities = capturedRenderedEntities;
                    renderedBlockEntities = capturedRenderedBlockEntities;
                    rendererMetricsSource = capturedRendererMetricsSource;
                }
                // Under sodium, chunk figures come from the bridge snapshot. Task and upload
                // counts become -1 unless the bridge is supported and a sodium hook has fired.
                if (sodiumLoaded) {
                    if (sodiumSnapshot.supported()) {
                        visibleChunks = sodiumSnapshot.visibleChunks();
                        renderChunkSections = sodiumSnapshot.renderChunkSections();
                        chunkRebuildQueue = sodiumSnapshot.rebuildQueue();
                        chunkUploadQueue = sodiumSnapshot.uploadQueue();
                        chunkMetricsSource = sodiumSnapshot.source();
                        if (!sodiumChunkMetricsObserved) {
                            chunkRebuildTasks = -1L;
                            chunkUploads = -1L;
                        }
                    } else {
                        chunkRebuildTasks = -1L;
                        chunkUploads = -1L;
                    }
                } else {
                    // Without sodium, chunk figures come from field_1769 and its chunk builder.
                    // The builder's current queue sizes also feed the peaks, so a sample never
                    // reports less than the present queue.
                    visibleChunks = client.field_1769.method_3246();
                    renderChunkSections = (int) Math.round(client.field_1769.method_34811());
                    class_846 chunkBuilder = client.field_1769.method_34810();
                    if (chunkBuilder != null) {
                        int currentRebuildQueue = chunkBuilder.method_72046();
                        int currentUploadQueue = chunkBuilder.method_34846();
                        updatePeak(chunkRebuildQueuePeak, currentRebuildQueue);
                        updatePeak(chunkUploadQueuePeak, currentUploadQueue);
                        updatePeak(chunkWorkQueuePeak, Math.max(currentRebuildQueue, currentUploadQueue));
                        freeChunkBuffers = chunkBuilder.method_34847();
                        vanillaChunkMetricsObserved = true;
                    }
                    if (vanillaChunkMetricsObserved) {
                        chunkMetricsSource = "vanilla";
                    } else {
                        chunkRebuildTasks = -1L;
                        chunkUploads = -1L;
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // World metrics that could not be read keep their unsupported values.
        }
        try {
            // Particle count is the first run of digits in the string returned by method_3052, or
            // -1 when there is none.
            particles = parseFirstInteger(client.field_1713.method_3052());
        } catch (RuntimeException ignored) {
            particles = -1;
        }
        try {
            // Ping and packet rates need both a field_1724 player and a method_1562 result. Ping
            // comes from this player's entry, clamped to zero or more.
            if (client.field_1724 != null && client.method_1562() != null) {
                class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
                if (entry != null) pingMs = Math.max(0, entry.method_2959());
                class_2535 connection = client.method_1562().method_48296();
                packetsReceived = connection.method_10762();
                packetsSent = connection.method_10745();
            }
        } catch (RuntimeException ignored) {
            pingMs = -1;
        }

        // Without sodium, the reported queue sizes are the peaks since the last sample. For
        // example, hook readings of 40 and 12 followed by a current 5 report 40. With sodium, the
        // vanilla peaks are discarded and the snapshot values stand.
        if (sodiumLoaded) {
            chunkRebuildQueuePeak.set(-1);
            chunkUploadQueuePeak.set(-1);
            if (!sodiumSnapshot.supported()) {
                chunkRebuildQueue = -1;
                chunkUploadQueue = -1;
            }
        } else {
            chunkRebuildQueue = chunkRebuildQueuePeak.getAndSet(-1);
            chunkUploadQueue = chunkUploadQueuePeak.getAndSet(-1);
        }

        // Mouse totals are read and reset together, so each sample covers only movement since the
        // previous one.
        int sampledMouseEvents = mouseEvents;
        double sampledMouseDistance = mouseDistancePx;
        mouseEvents = 0;
        mouseDistancePx = 0.0D;

        // The client values are clamped as they go in: method_47599 becomes currentFps (at least
        // zero), and method_41734 becomes gpuUtilizationPercent through normalizePercent.
        SlowSample sample = new SlowSample(
                Math.max(0L, (now - startedNs) / 1_000_000L),
                Math.max(0, client.method_47599()),
                heap.getUsed(),
                heap.getCommitted(),
                heap.getMax(),
                gcCollections,
                gcTimeMs,
                lastGcPauseMs.get(),
                maxGcPauseMs.get(),
                processCpu,
                renderCpu,
                normalizePercent(client.method_41734()),
                threadBean.getThreadCount(),
                loadedEntities,
                renderedEntities,
                loadedBlockEntities,
                renderedBlockEntities,
                particles,
                loadedChunks,
                visibleChunks,
                renderChunkSections,
                chunkRebuildQueue,
                chunkUploadQueue,
                chunkRebuildTasks,
                chunkUploads,
                freeChunkBuffers,
                pingMs,
                packetsReceived,
                packetsSent,
                sampledMouseEvents,
                sampledMouseDistance,
                dimension,
                rendererMetricsSource,
                chunkMetricsSource
        );
        latestSlowSample = sample;

        if (periodicSamples.size() < MAX_PERIODIC_SAMPLES) {
            periodicSamples.add(sample);
        }
    }

    /**
     * Guarded because stop nulls both series. Duration is measured from recording start for both,
     * even though the gameplay series holds fewer frames.
     */
    private void refreshLiveStats(long now) {
        if (allFrames == null || gameplayFrames == null) {
            return;
        }
        double durationSeconds = nanosToSeconds(now - startedNs);
        allFramesLiveStats = allFrames.liveStats(durationSeconds);
        gameplayLiveStats = gameplayFrames.liveStats(durationSeconds);
    }

    /**
     * Runs on the writer thread. latestReport is published only after the file write succeeds.
     * preparingReport is cleared in finally, so a failure does not block the next start.
     */
    private void buildAndSave(RecordingSnapshot snapshot) {
        try {
            DiagnosticsReport report = buildReport(snapshot);
            Path path = writeReport(report);
            latestReport = report;
            latestReportPath = path;
            lastError = "";
        } catch (Throwable throwable) {
            lastError = safeError(throwable);
        } finally {
            preparingReport = false;
        }
    }

    /**
     * Averages come from the running totals of every frame. Percentiles and lows come only from
     * the retained ring, which differ once a series has exceeded 300,000 frames.
     */
    private DiagnosticsReport buildReport(RecordingSnapshot snapshot) {
        long[] allRetained = retainedFrames(snapshot.allFrames());
        long[] gameplayRetained = retainedFrames(snapshot.gameplayFrames());
        double durationSeconds = nanosToSeconds(snapshot.stoppedNs() - snapshot.startedNs());
        Summary allSummary = buildSummary(snapshot.allFrames(), allRetained, durationSeconds, snapshot.allFrameStutterSnapshots().size());
        Summary gameplaySummary = buildSummary(snapshot.gameplayFrames(), gameplayRetained, durationSeconds, snapshot.gameplayStutterSnapshots().size());

        GameplayFiltering filtering = new GameplayFiltering(
                snapshot.excludedLoadFrames() + snapshot.excludedNonGameplayFrames(),
                nanosToMillis(snapshot.excludedLoadFrameTimeNs() + snapshot.excludedNonGameplayFrameTimeNs()),
                snapshot.excludedLoadFrames(),
                nanosToMillis(snapshot.excludedLoadFrameTimeNs()),
                snapshot.excludedNonGameplayFrames(),
                nanosToMillis(snapshot.excludedNonGameplayFrameTimeNs()),
                snapshot.worldArenaLoadEvents().size()
        );

        Environment environment = new Environment(
                snapshot.minecraftVersion(),
                System.getProperty("java.version", "unknown"),
                Runtime.getRuntime().availableProcessors(),
                snapshot.compatibilityMods()
        );

        // The schema number 3 is written into every report as schemaVersion.
        return new DiagnosticsReport(
                3,
                snapshot.startedAt(),
                Instant.now().toString(),
                environment,
                allSummary,
                gameplaySummary,
                filtering,
                snapshot.worldArenaLoadEvents(),
                snapshot.periodicSamples(),
                snapshot.allFrameStutterSnapshots(),
                snapshot.gameplayStutterSnapshots(),
                toMilliseconds(allRetained),
                toMilliseconds(gameplayRetained)
        );
    }

    /**
     * The retained array is cloned before sorting so the exported frame-time list keeps
     * chronological order. Average FPS divides total time by total frames, and an empty series
     * gives zeros instead of dividing by zero.
     */
    private static Summary buildSummary(FrameSeriesSnapshot snapshot, long[] retained, double durationSeconds, int retainedStutterSnapshots) {
        long[] sorted = retained.clone();
        Arrays.sort(sorted);
        return new Summary(
                durationSeconds,
                snapshot.totalFrames(),
                retained.length,
                snapshot.totalFrames() == 0L ? 0.0D : fpsFromFrameTime((double) snapshot.totalFrameTimeNs() / snapshot.totalFrames()),
                snapshot.totalFrames() == 0L ? 0.0D : nanosToMillis((double) snapshot.totalFrameTimeNs() / snapshot.totalFrames()),
                lowFps(sorted, 0.01D),
                lowFps(sorted, 0.001D),
                nanosToMillis(percentile(sorted, 0.95D)),
                nanosToMillis(percentile(sorted, 0.99D)),
                nanosToMillis(percentile(sorted, 0.999D)),
                nanosToMillis(snapshot.worstFrameNs()),
                snapshot.thresholdCounts()[0],
                snapshot.thresholdCounts()[1],
                snapshot.thresholdCounts()[2],
                snapshot.thresholdCounts()[3],
                snapshot.thresholdCounts()[4],
                snapshot.stutterCount(),
                retainedStutterSnapshots,
                snapshot.ignoredLongPauseCount()
        );
    }

    /**
     * Returns retained frame times oldest first.
     */
    private static long[] retainedFrames(FrameSeriesSnapshot snapshot) {
        return copyRing(snapshot.frameTimesNs(), snapshot.retainedFrameCount(), snapshot.frameWriteIndex());
    }

    private static double[] toMilliseconds(long[] retained) {
        double[] frameTimesMs = new double[retained.length];
        for (int index = 0; index < retained.length; index++) {
            frameTimesMs[index] = nanosToMillis(retained[index]);
        }
        return frameTimesMs;
    }

    /**
     * Creates the diagnostics folder under the game directory if needed and writes the report as
     * pretty-printed UTF-8 JSON. The writer is closed even when serialization throws.
     */
    private Path writeReport(DiagnosticsReport report) throws IOException {
        Path directory = diagnosticsDirectory();
        Files.createDirectories(directory);
        Path reportPath = uniquePath(directory, "bright-diagnostics-", ".json");
        try (BufferedWriter writer = Files.newBufferedWriter(reportPath, StandardCharsets.UTF_8)) {
            GSON.toJson(report, writer);
        }
        return reportPath;
    }

    private static Path diagnosticsDirectory() {
        return FabricLoader.getInstance().getGameDir().resolve("diagnostics");
    }

    /**
     * The base name is prefix plus local time plus suffix. If that file exists, -1, -2 and so on
     * are appended before the suffix until an unused name is found.
     */
    private static Path uniquePath(Path directory, String prefix, String suffix) {
        String timestamp = FILE_TIME.format(LocalDateTime.now());
        Path candidate = directory.resolve(prefix + timestamp + suffix);
        int duplicate = 1;
        while (Files.exists(candidate)) {
            candidate = directory.resolve(prefix + timestamp + "-" + duplicate + suffix);
            duplicate += 1;
        }
        return candidate;
    }

    /**
     * Treats the calling thread as the render thread. Thread CPU timing is switched on when
     * supported but disabled. If it cannot be enabled or the call throws, render CPU is reported
     * as -1 for the session.
     */
    private void prepareRenderThreadCpu() {
        renderThreadId = Thread.currentThread().threadId();
        threadCpuAvailable = false;
        try {
            if (threadBean.isThreadCpuTimeSupported()) {
                if (!threadBean.isThreadCpuTimeEnabled()) {
                    threadBean.setThreadCpuTimeEnabled(true);
                }
                threadCpuAvailable = threadBean.isThreadCpuTimeEnabled();
            }
        } catch (RuntimeException ignored) {
            threadCpuAvailable = false;
        }
        previousRenderCpuNs = threadCpuAvailable ? threadBean.getThreadCpuTime(renderThreadId) : -1L;
        previousRenderCpuWallNs = System.nanoTime();
    }

    private void captureGcBaseline() {
        gcCollectionsBaseline = 0L;
        gcTimeBaselineMs = 0L;
        for (GarbageCollectorMXBean collector : garbageCollectors) {
            gcCollectionsBaseline += Math.max(0L, collector.getCollectionCount());
            gcTimeBaselineMs += Math.max(0L, collector.getCollectionTime());
        }
    }

    /**
     * Render CPU is CPU time used divided by wall time since the last reading. Example: 350 ms of
     * CPU over 500 ms of wall time gives 70%, clamped to 0 through 100. Previous readings update
     * before the validity check, so one bad reading spoils only one sample.
     */
    private double renderThreadCpuPercent(long now) {
        if (!threadCpuAvailable || renderThreadId < 0L) {
            return -1.0D;
        }
        long cpuNs = threadBean.getThreadCpuTime(renderThreadId);
        long cpuDelta = cpuNs - previousRenderCpuNs;
        long wallDelta = now - previousRenderCpuWallNs;
        previousRenderCpuNs = cpuNs;
        previousRenderCpuWallNs = now;
        if (cpuNs < 0L || cpuDelta < 0L || wallDelta <= 0L) {
            return -1.0D;
        }
        return Math.clamp(cpuDelta * 100.0D / wallDelta, 0.0D, 100.0D);
    }

    /**
     * Needs the com.sun extension of the OS bean. A negative load means no value yet and is
     * reported as -1.
     */
    private double processCpuPercent() {
        if (!(operatingSystemBean instanceof com.sun.management.OperatingSystemMXBean systemBean)) {
            return -1.0D;
        }
        double load = systemBean.getProcessCpuLoad();
        return load < 0.0D ? -1.0D : Math.clamp(load * 100.0D, 0.0D, 100.0D);
    }

    /**
     * NaN, infinite and negative inputs become -1 (unavailable); other values are clamped to 0
     * through 100.
     */
    private static double normalizePercent(double value) {
        if (!Double.isFinite(value) || value < 0.0D) {
            return -1.0D;
        }
        return Math.clamp(value, 0.0D, 100.0D);
    }

    /**
     * Removes earlier listeners first so a repeated start cannot register twice. Each listener
     * reacts only to GC notifications, storing the last pause and raising the maximum. Collectors
     * that are not notification emitters are skipped.
     */
    private void startGcMonitoring() {
        stopGcMonitoring();
        for (GarbageCollectorMXBean collector : garbageCollectors) {
            if (!(collector instanceof NotificationEmitter emitter)) {
                continue;
            }
            NotificationListener listener = (notification, handback) -> {
                if (!"com.sun.management.gc.notification".equals(notification.getType())) {
                    return;
                }
                Object userData = notification.getUserData();
                if (!(userData instanceof CompositeData compositeData)) {
                    return;
                }
                GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo.from(compositeData);
                long durationMs = Math.max(0L, info.getGcInfo().getDuration());
                lastGcPauseMs.set(durationMs);
                maxGcPauseMs.accumulateAndGet(durationMs, Math::max);
            };
            try {
                emitter.addNotificationListener(listener, null, null);
                gcListeners.add(new GcListenerRegistration(emitter, listener));
            } catch (RuntimeException ignored) {
                // Registration is best-effort; pause metrics then stay at zero.
            }
        }
    }

    private void stopGcMonitoring() {
        for (GcListenerRegistration registration : gcListeners) {
            try {
                registration.emitter().removeNotificationListener(registration.listener());
            } catch (ListenerNotFoundException | RuntimeException ignored) {
                // Removal is best-effort.
            }
        }
        gcListeners.clear();
    }

    /**
     * Records the version of each listed mod that is installed. Absent mods are simply left out of
     * the map.
     */
    private static Map<String, String> detectCompatibilityMods() {
        Map<String, String> versions = new LinkedHashMap<>();
        addModVersion(versions, "sodium");
        addModVersion(versions, "bobby");
        addModVersion(versions, "iris");
        addModVersion(versions, "lithium");
        return Map.copyOf(versions);
    }

    private static void addModVersion(Map<String, String> target, String modId) {
        FabricLoader.getInstance().getModContainer(modId)
                .ifPresent(container -> target.put(modId, container.getMetadata().getVersion().getFriendlyString()));
    }

    /**
     * Reads the first run of decimal digits: "x12y34" gives 12. Null or a string with no digits
     * gives -1.
     */
    private static int parseFirstInteger(String text) {
        if (text == null) {
            return -1;
        }
        int value = 0;
        boolean found = false;
        for (int index = 0; index < text.length(); index++) {
            char character = text.charAt(index);
            if (character >= '0' && character <= '9') {
                found = true;
                value = value * 10 + (character - '0');
            } else if (found) {
                break;
            }
        }
        return found ? value : -1;
    }

    /**
     * Unrolls a ring buffer into a new array, oldest first. Until the ring is full, data starts at
     * index 0. Once full, the oldest entry is at writeIndex. Example: length 5, full, writeIndex 2
     * copies indexes 2, 3, 4, 0, 1.
     */
    private static long[] copyRing(long[] source, int count, int writeIndex) {
        if (source == null || count <= 0) {
            return new long[0];
        }
        int safeCount = Math.min(count, source.length);
        long[] copy = new long[safeCount];
        int first = safeCount == source.length ? writeIndex : 0;
        int firstPart = Math.min(safeCount, source.length - first);
        System.arraycopy(source, first, copy, 0, firstPart);
        if (firstPart < safeCount) {
            System.arraycopy(source, 0, copy, firstPart, safeCount - firstPart);
        }
        return copy;
    }

    /**
     * Nearest-rank percentile over sorted values: 1,000 values at 0.99 gives index ceil(990) - 1 =
     * 989. An empty array gives 0.
     */
    private static long percentile(long[] sortedValues, double percentile) {
        if (sortedValues.length == 0) {
            return 0L;
        }
        int index = Math.clamp((int) Math.ceil(percentile * sortedValues.length) - 1, 0, sortedValues.length - 1);
        return sortedValues[index];
    }

    /**
     * Averages the slowest fraction of frames, at least one, and converts the mean to FPS.
     * Example: 1,000 frames at 1% averages the 10 slowest; if they average 25 ms, the result is 40
     * FPS.
     */
    private static double lowFps(long[] sortedValues, double fraction) {
        if (sortedValues.length == 0) {
            return 0.0D;
        }
        int sampleCount = Math.max(1, (int) Math.ceil(sortedValues.length * fraction));
        long sum = 0L;
        for (int index = sortedValues.length - sampleCount; index < sortedValues.length; index++) {
            sum += sortedValues[index];
        }
        return fpsFromFrameTime((double) sum / sampleCount);
    }

    /**
     * Non-positive frame times give 0 FPS instead of infinity.
     */
    private static double fpsFromFrameTime(double frameTimeNs) {
        return frameTimeNs <= 0.0D ? 0.0D : 1_000_000_000.0D / frameTimeNs;
    }

    private static double nanosToMillis(long nanos) {
        return nanos / 1_000_000.0D;
    }

    private static double nanosToMillis(double nanos) {
        return nanos / 1_000_000.0D;
    }

    private static double nanosToSeconds(long nanos) {
        return nanos / 1_000_000_000.0D;
    }

    /**
     * Keeps only the exception's simple class name plus its message, if any, for display.
     */
    private static String safeError(Throwable throwable) {
        String message = throwable.getMessage();
        if (message == null || message.isBlank()) {
            return throwable.getClass().getSimpleName();
        }
        return throwable.getClass().getSimpleName() + ": " + message;
    }

    private record GcListenerRegistration(NotificationEmitter emitter, NotificationListener listener) {
    }

    /**
     * Per-series frame statistics, written by onFrame and read by live refreshes and the final
     * snapshot. It holds a long ring for the report, a short ring for live stats, and running
     * totals that never wrap.
     */
    private static final class FrameSeries {
        private final long[] frameTimesNs = new long[MAX_FRAME_SAMPLES];
        private final long[] liveFrameTimesNs = new long[LIVE_FRAME_SAMPLES];
        private final long[] thresholdCounts = new long[FRAME_LIMITS_NS.length];

        private int frameWriteIndex;
        private int retainedFrameCount;
        private int liveFrameWriteIndex;
        private int liveFrameCount;
        private long totalFrames;
        private long totalFrameTimeNs;
        private long worstFrameNs;
        private long stutterCount;
        private long ignoredLongPauseCount;
        private double movingFrameTimeNs;

        /**
         * Updates both rings, the totals and the threshold counts. It then tests for a stutter
         * against three times the moving average, with a 33 ms floor. With an average of 10 ms the
         * threshold is 33 ms; with 16 ms it is 48 ms, so a 50 ms frame is a stutter. Returns the
         * threshold used on a stutter, else 0.
         */
        private long recordFrame(long frameTimeNs) {
            frameTimesNs[frameWriteIndex] = frameTimeNs;
            frameWriteIndex = (frameWriteIndex + 1) % frameTimesNs.length;
            retainedFrameCount = Math.min(retainedFrameCount + 1, frameTimesNs.length);

            liveFrameTimesNs[liveFrameWriteIndex] = frameTimeNs;
            liveFrameWriteIndex = (liveFrameWriteIndex + 1) % liveFrameTimesNs.length;
            liveFrameCount = Math.min(liveFrameCount + 1, liveFrameTimesNs.length);

            totalFrames += 1L;
            totalFrameTimeNs += frameTimeNs;
            worstFrameNs = Math.max(worstFrameNs, frameTimeNs);

            for (int index = 0; index < FRAME_LIMITS_NS.length; index++) {
                if (frameTimeNs > FRAME_LIMITS_NS[index]) {
                    thresholdCounts[index] += 1L;
                }
            }

            // The first frame has no average yet, so it serves as its own baseline and cannot be a
            // stutter.
            double baselineFrameTimeNs = movingFrameTimeNs == 0.0D ? frameTimeNs : movingFrameTimeNs;
            long stutterThresholdNs = Math.max(MIN_STUTTER_NS, Math.round(baselineFrameTimeNs * 3.0D));
            boolean stutter = frameTimeNs > stutterThresholdNs;
            if (stutter) {
                stutterCount += 1L;
            }
            // The average is updated after the test, so a stutter frame is judged against history
            // before it. Each frame moves the average 5% toward itself.
            movingFrameTimeNs = movingFrameTimeNs == 0.0D ? frameTimeNs : movingFrameTimeNs * 0.95D + frameTimeNs * 0.05D;
            return stutter ? stutterThresholdNs : 0L;
        }

        private void ignoreLongPause() {
            ignoredLongPauseCount += 1L;
        }

        /**
         * Covers at most the newest 4,096 frames, but stutterCount is for the whole session.
         * copyRing returns a fresh array, so sorting it leaves the ring untouched.
         */
        private LiveStats liveStats(double durationSeconds) {
            long[] values = copyRing(liveFrameTimesNs, liveFrameCount, liveFrameWriteIndex);
            if (values.length == 0) {
                return new LiveStats(durationSeconds, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, stutterCount);
            }

            long sum = 0L;
            long worst = 0L;
            for (long value : values) {
                sum += value;
                worst = Math.max(worst, value);
            }
            long[] sorted = values;
            Arrays.sort(sorted);
            return new LiveStats(
                    durationSeconds,
                    fpsFromFrameTime((double) sum / values.length),
                    nanosToMillis((double) sum / values.length),
                    lowFps(sorted, 0.01D),
                    lowFps(sorted, 0.001D),
                    nanosToMillis(percentile(sorted, 0.95D)),
                    nanosToMillis(percentile(sorted, 0.99D)),
                    nanosToMillis(percentile(sorted, 0.999D)),
                    nanosToMillis(worst),
                    stutterCount
            );
        }

        /**
         * Threshold counts are cloned, while the frame-time array is handed over as is together
         * with the write index needed to unroll it.
         */
        private FrameSeriesSnapshot snapshot() {
            return new FrameSeriesSnapshot(
                    frameTimesNs,
                    retainedFrameCount,
                    frameWriteIndex,
                    totalFrames,
                    totalFrameTimeNs,
                    worstFrameNs,
                    thresholdCounts.clone(),
                    stutterCount,
                    ignoredLongPauseCount
            );
        }
    }

    /**
     * The id strings are what reaches the report's reason lists.
     */
    private enum LoadEventReason {
        WORLD_OR_ARENA_CHANGE("world_or_arena_change"),
        RESPAWN("respawn"),
        TELEPORT("teleport"),
        LOADING_SCREEN("loading_screen"),
        CHUNK_RELOAD("chunk_reload"),
        LARGE_LOADING_PAUSE("large_loading_pause");

        private final String id;

        LoadEventReason(String id) {
            this.id = id;
        }
    }

    /**
     * Accumulates one load event while open. Reasons are kept once each in first-seen order.
     * toDimension follows the latest trigger, and teleport distance keeps the largest jump.
     */
    private static final class MutableWorldArenaLoadEvent {
        private final long startedNs;
        private final String fromDimension;
        private final Set<String> reasons = new LinkedHashSet<>();
        private String toDimension;
        private long lastFrameNs;
        private long excludedFrames;
        private long excludedFrameTimeNs;
        private long worstFrameNs;
        private double teleportDistanceBlocks;

        private MutableWorldArenaLoadEvent(long startedNs, String fromDimension, String toDimension) {
            this.startedNs = startedNs;
            this.lastFrameNs = startedNs;
            this.fromDimension = fromDimension;
            this.toDimension = toDimension;
        }

        private void addReason(LoadEventReason reason, double teleportDistance, String toDimension) {
            reasons.add(reason.id);
            teleportDistanceBlocks = Math.max(teleportDistanceBlocks, teleportDistance);
            this.toDimension = toDimension;
        }

        private void recordFrame(long frameTimeNs, long now) {
            excludedFrames += 1L;
            excludedFrameTimeNs += frameTimeNs;
            worstFrameNs = Math.max(worstFrameNs, frameTimeNs);
            lastFrameNs = Math.max(lastFrameNs, now);
        }

        /**
         * False only when chunk_reload is the sole reason, so a reload-only event cannot make
         * later chunk changes count as correlated reloads.
         */
        private boolean hasPrimaryReason() {
            return reasons.size() > 1 || !reasons.contains(LoadEventReason.CHUNK_RELOAD.id);
        }

        /**
         * The end is pushed to at least the last excluded frame and the start, so the duration is
         * never negative. Times are seconds since recording start.
         */
        private WorldArenaLoadEvent toRecord(long recordingStartNs, long endNs) {
            long safeEndNs = Math.max(lastFrameNs, Math.max(startedNs, endNs));
            return new WorldArenaLoadEvent(
                    nanosToSeconds(startedNs - recordingStartNs),
                    nanosToSeconds(safeEndNs - recordingStartNs),
                    nanosToMillis(safeEndNs - startedNs),
                    List.copyOf(reasons),
                    excludedFrames,
                    nanosToMillis(excludedFrameTimeNs),
                    nanosToMillis(worstFrameNs),
                    fromDimension,
                    toDimension,
                    teleportDistanceBlocks
            );
        }
    }

    /**
     * Immutable hand-off from stop to the writer thread, so report building never reads the live
     * fields.
     */
    private record RecordingSnapshot(
            String startedAt,
            String minecraftVersion,
            Map<String, String> compatibilityMods,
            long startedNs,
            long stoppedNs,
            FrameSeriesSnapshot allFrames,
            FrameSeriesSnapshot gameplayFrames,
            long excludedLoadFrames,
            long excludedLoadFrameTimeNs,
            long excludedNonGameplayFrames,
            long excludedNonGameplayFrameTimeNs,
            List<SlowSample> periodicSamples,
            List<StutterSnapshot> allFrameStutterSnapshots,
            List<StutterSnapshot> gameplayStutterSnapshots,
            List<WorldArenaLoadEvent> worldArenaLoadEvents
    ) {
    }

    /**
     * Ring contents plus the index and count needed to unroll them, along with the series totals.
     */
    private record FrameSeriesSnapshot(
            long[] frameTimesNs,
            int retainedFrameCount,
            int frameWriteIndex,
            long totalFrames,
            long totalFrameTimeNs,
            long worstFrameNs,
            long[] thresholdCounts,
            long stutterCount,
            long ignoredLongPauseCount
    ) {
    }

    /**
     * Rolling figures for display during recording. The frame figures cover recent frames, while
     * the duration and stutter count span the session.
     */
    public record LiveStats(
            double durationSeconds,
            double averageFps,
            double averageFrameTimeMs,
            double onePercentLowFps,
            double pointOnePercentLowFps,
            double p95FrameTimeMs,
            double p99FrameTimeMs,
            double p999FrameTimeMs,
            double worstFrameTimeMs,
            long stutterCount
    ) {
        public static LiveStats empty() {
            return new LiveStats(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0L);
        }
    }

    /**
     * One slow metric sample. Most gauges use -1 for unavailable, and the source strings name
     * where the renderer and chunk figures came from.
     */
    public record SlowSample(
            long elapsedMs,
            int currentFps,
            long heapUsedBytes,
            long heapCommittedBytes,
            long heapMaxBytes,
            long gcCollections,
            long gcTimeMs,
            long lastGcPauseMs,
            long maxGcPauseMs,
            double processCpuPercent,
            double renderThreadCpuPercent,
            double gpuUtilizationPercent,
            int liveThreads,
            int loadedEntities,
            int renderedEntities,
            int loadedBlockEntities,
            int renderedBlockEntities,
            int particles,
            int loadedChunks,
            int visibleChunks,
            int renderChunkSections,
            int chunkRebuildQueue,
            int chunkUploadQueue,
            long chunkRebuildTasks,
            long chunkUploads,
            int freeChunkBuffers,
            int pingMs,
            float packetsReceivedPerSecond,
            float packetsSentPerSecond,
            int mouseEvents,
            double mouseDistancePx,
            String dimension,
            String rendererMetricsSource,
            String chunkMetricsSource
    ) {
        /**
         * Placeholder before the first sample: GC and counter fields are zero,
         * availability-dependent fields are -1, and the text fields are "none" or "unsupported".
         */
        public static SlowSample empty() {
            return new SlowSample(0L, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -1.0D, -1.0D, -1.0D, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0L, 0L, -1, -1, -1.0F, -1.0F, 0, 0.0D, "none", "unsupported", "unsupported");
        }
    }

    /**
     * Metrics attached to one stutter: when it happened, how long the frame took, the threshold it
     * crossed and the slow sample current at that time.
     */
    public record StutterSnapshot(
            double elapsedSeconds,
            double frameTimeMs,
            double triggerThresholdMs,
            SlowSample metrics
    ) {
    }

    /**
     * The framesOver fields follow FRAME_LIMITS_NS in order. retainedFrameSamples can be lower
     * than totalFrames once the ring wraps.
     */
    public record Summary(
            double durationSeconds,
            long totalFrames,
            int retainedFrameSamples,
            double averageFps,
            double averageFrameTimeMs,
            double onePercentLowFps,
            double pointOnePercentLowFps,
            double p95FrameTimeMs,
            double p99FrameTimeMs,
            double p999FrameTimeMs,
            double worstFrameTimeMs,
            long framesOver6Ms,
            long framesOver8Ms,
            long framesOver10Ms,
            long framesOver16_7Ms,
            long framesOver33Ms,
            long detectedStutters,
            int retainedStutterSnapshots,
            long ignoredLongPauses
    ) {
    }

    /**
     * excludedFrames is the sum of load frames and non-gameplay frames. worldArenaLoadEvents
     * counts only stored events, at most 256.
     */
    public record GameplayFiltering(
            long excludedFrames,
            double excludedFrameTimeMs,
            long worldArenaLoadFrames,
            double worldArenaLoadFrameTimeMs,
            long nonGameplayContextFrames,
            double nonGameplayContextFrameTimeMs,
            int worldArenaLoadEvents
    ) {
    }

    /**
     * One closed load event as written to the report, with times relative to recording start.
     */
    public record WorldArenaLoadEvent(
            double startedAtSeconds,
            double endedAtSeconds,
            double durationMs,
            List<String> reasons,
            long excludedFrames,
            double excludedFrameTimeMs,
            double worstFrameTimeMs,
            String fromDimension,
            String toDimension,
            double teleportDistanceBlocks
    ) {
    }

    public record Environment(
            String minecraftVersion,
            String javaVersion,
            int availableProcessors,
            Map<String, String> compatibilityMods
    ) {
    }

    /**
     * Root object Gson writes to disk. The two frame-time arrays list retained frames in
     * milliseconds, oldest first.
     */
    public record DiagnosticsReport(
            int schemaVersion,
            String startedAt,
            String generatedAt,
            Environment environment,
            Summary allFrames,
            Summary gameplayOnly,
            GameplayFiltering gameplayFiltering,
            List<WorldArenaLoadEvent> worldArenaLoadEvents,
            List<SlowSample> periodicSamples,
            List<StutterSnapshot> allFrameStutterSnapshots,
            List<StutterSnapshot> gameplayStutterSnapshots,
            double[] allFrameTimesMs,
            double[] gameplayFrameTimesMs
    ) {
    }
}
