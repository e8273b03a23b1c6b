/*
 * Reads renderer and chunk-build counters from Sodium through reflection so the performance
 * monitor can show them. The constructor resolves every class, method and field once and sets
 * supported only if each lookup succeeds. sample() then invokes those handles on each call and
 * packs the results into a Snapshot, where -1 marks a value that could not be read. source()
 * reports the loaded Sodium version only while the bridge is supported.
 */
package pl.elnelor.client.features.performance;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Bridge for Sodium's renderer/build-queue state.
 * <p>
 * Reflection keeps this Sodium-specific internal access isolated from the rest
 * of the client and lets the monitor disable itself if a Sodium release changes
 * those symbols.
 */
final class SodiumDiagnosticsBridge {
    private static final String RENDERER_CLASS =
            "net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer";
    private static final String MANAGER_CLASS =
            "net.caffeinemc.mods.sodium.client.render.chunk.RenderSectionManager";
    private static final String BUILDER_CLASS =
            "net.caffeinemc.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder";

    /**
     * Field initializers run before the constructor body, so this flag is already set when the
     * constructor checks it.
     */
    private final boolean sodiumLoaded = FabricLoader.getInstance().isModLoaded("sodium");
    /**
     * Yields "sodium-" followed by the mod's friendly version string, or "unsupported" when no
     * Sodium container is present.
     */
    private final String source = FabricLoader.getInstance().getModContainer("sodium")
            .map(container -> "sodium-" + container.getMetadata().getVersion().getFriendlyString())
            .orElse("unsupported");
    private final Method rendererInstance;
    private final Field renderSectionManager;
    private final Method visibleChunkCount;
    private final Method totalSectionCount;
    private final Method getBuilder;
    private final Method scheduledJobCount;
    private final Field buildResults;
    /**
     * True only when every lookup in the constructor succeeded; sample() relies on this before
     * touching any of the handles above.
     */
    private final boolean supported;

    SodiumDiagnosticsBridge() {
        // Final fields can be assigned only once, so lookups go into locals that are copied to the
        // fields after the try, whether or not it failed.
        Method rendererInstance = null;
        Field renderSectionManager = null;
        Method visibleChunkCount = null;
        Method totalSectionCount = null;
        Method getBuilder = null;
        Method scheduledJobCount = null;
        Field buildResults = null;
        boolean supported = false;

        if (sodiumLoaded) {
            try {
                // Passing false loads each class without running its static initializers.
                Class<?> renderer = Class.forName(RENDERER_CLASS, false,
                        SodiumDiagnosticsBridge.class.getClassLoader());
                Class<?> manager = Class.forName(MANAGER_CLASS, false,
                        SodiumDiagnosticsBridge.class.getClassLoader());
                Class<?> builder = Class.forName(BUILDER_CLASS, false,
                        SodiumDiagnosticsBridge.class.getClassLoader());

                // getMethod only finds public members, while the two fields are read with
                // getDeclaredField and setAccessible so non-public fields can be used.
                rendererInstance = renderer.getMethod("instanceNullable");
                visibleChunkCount = renderer.getMethod("getVisibleChunkCount");
                renderSectionManager = renderer.getDeclaredField("renderSectionManager");
                renderSectionManager.setAccessible(true);

                totalSectionCount = manager.getMethod("getTotalSections");
                getBuilder = manager.getMethod("getBuilder");
                buildResults = manager.getDeclaredField("buildResults");
                buildResults.setAccessible(true);

                scheduledJobCount = builder.getMethod("getScheduledJobCount");
                supported = true;
            } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
                // Any missing symbol or linkage problem leaves the bridge disabled instead of
                // propagating the error.
                supported = false;
            }
        }

        this.rendererInstance = rendererInstance;
        this.renderSectionManager = renderSectionManager;
        this.visibleChunkCount = visibleChunkCount;
        this.totalSectionCount = totalSectionCount;
        this.getBuilder = getBuilder;
        this.scheduledJobCount = scheduledJobCount;
        this.buildResults = buildResults;
        this.supported = supported;
    }

    boolean isSodiumLoaded() {
        return sodiumLoaded;
    }

    String source() {
        return supported ? source : "unsupported";
    }

    Snapshot sample() {
        if (!supported) return Snapshot.unsupported();
        try {
            // The method is invoked with a null target, so it must be static; a null result yields
            // a supported snapshot whose counters are all -1.
            Object renderer = rendererInstance.invoke(null);
            if (renderer == null) {
                return new Snapshot(true, source, -1, -1, -1, -1);
            }

            Object manager = renderSectionManager.get(renderer);
            if (manager == null) {
                return new Snapshot(true, source, -1, -1, -1, -1);
            }

            // A null builder only costs the rebuild count, which becomes -1, while the other
            // counters are still read.
            Object builder = getBuilder.invoke(manager);
            // The upload count is this field's size when it holds a Collection, otherwise -1.
            Object uploads = buildResults.get(manager);

            return new Snapshot(true, source,
                    invokeInt(visibleChunkCount, renderer),
                    invokeInt(totalSectionCount, manager),
                    builder == null ? -1 : invokeInt(scheduledJobCount, builder),
                    uploads instanceof Collection<?> collection ? collection.size() : -1);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // A failure here returns an unsupported snapshot for this call only; supported stays
            // true, so the next sample tries again.
            return Snapshot.unsupported();
        }
    }

    private static int invokeInt(Method method, Object owner) throws ReflectiveOperationException {
        Object value = method.invoke(owner);
        // Negative numbers are clamped to 0 and a non-Number result gives -1, so -1 always means
        // unavailable: -3 becomes 0, null becomes -1.
        return value instanceof Number number ? Math.max(0, number.intValue()) : -1;
    }

    /**
     * Every int component is a count or -1 when that count could not be read.
     */
    record Snapshot(boolean supported, String source, int visibleChunks, int renderChunkSections,
                    int rebuildQueue, int uploadQueue) {
        static Snapshot unsupported() {
            return new Snapshot(false, "unsupported", -1, -1, -1, -1);
        }
    }
}
