/*
 * Feeds chunk metrics from the named render section manager to PerformanceDiagnosticsRecorder.
 * Each updateChunks call marks those metrics as available, and each processChunkBuildResults call
 * reports how many build results it receives. Both hooks run at method start and are optional, so
 * an absent target only leaves the metrics unreported.
 */
package pl.elnelor.mixin.client;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elnelor.client.features.performance.PerformanceDiagnosticsRecorder;

@Pseudo
@Mixin(targets = "net/caffeinemc/mods/sodium/client/render/chunk/RenderSectionManager", remap = false)
public abstract class SodiumRenderSectionManagerDiagnosticsMixin {
    @Inject(method = "updateChunks", at = @At("HEAD"), require = 0, remap = false)
    private void elnelor$markMetricsAvailable(boolean updateImmediately, CallbackInfo callbackInfo) {
        PerformanceDiagnosticsRecorder.markSodiumChunkMetricsAvailable();
    }

    @Inject(method = "processChunkBuildResults", at = @At("HEAD"), require = 0, remap = false)
    private void elnelor$captureChunkUploads(
            ArrayList<?> buildResults,
            CallbackInfoReturnable<Boolean> callbackInfo
    ) {
        // The size is read before the original method body runs, so it counts the results exactly
        // as passed in.
        PerformanceDiagnosticsRecorder.captureSodiumChunkUploads(buildResults.size());
    }
}
