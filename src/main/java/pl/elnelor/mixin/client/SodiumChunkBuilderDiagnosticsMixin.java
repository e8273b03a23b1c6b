/*
 * Counts chunk tasks by calling PerformanceDiagnosticsRecorder at the start of each scheduleTask
 * call on the named chunk builder class. @Pseudo and require = 0 let the game load without error
 * when that class or method is absent.
 */
package pl.elnelor.mixin.client;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elnelor.client.features.performance.PerformanceDiagnosticsRecorder;

@Pseudo
@Mixin(targets = "net/caffeinemc/mods/sodium/client/render/chunk/compile/executor/ChunkBuilder", remap = false)
public abstract class SodiumChunkBuilderDiagnosticsMixin {
    @Inject(method = "scheduleTask", at = @At("HEAD"), require = 0, remap = false)
    private void elnelor$captureChunkTask(CallbackInfoReturnable<?> callbackInfo) {
        PerformanceDiagnosticsRecorder.captureSodiumChunkTaskSubmitted();
    }
}
