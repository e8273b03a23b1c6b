/*
 * Feeds PerformanceDiagnosticsRecorder from class_846. Every task passed to method_22756 is
 * counted on entry. Each call to method_22761 snapshots two builder values, but only while a
 * recording is active.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.features.performance.PerformanceDiagnosticsRecorder;

@Mixin(class_846.class)
public abstract class ChunkBuilderDiagnosticsMixin {
  @Inject(method = "method_22756", at = @At("HEAD"))
  private void elnelor$captureChunkTask(
      class_846.class_851.class_4577 chunkTask,
      CallbackInfo ci
  ) {
    PerformanceDiagnosticsRecorder.captureChunkTaskSubmitted();
  }

  @Inject(method = "method_22761", at = @At("HEAD"))
  private void elnelor$captureChunkQueues(CallbackInfo ci) {
    // Skips both builder reads when nothing is being recorded.
    if (!PerformanceDiagnosticsRecorder.isRecordingActive()) {
      return;
    }

    // The double cast through Object is needed because the mixin class is not a class_846 at
    // compile time.
    var builder = (class_846) (Object) this;
    PerformanceDiagnosticsRecorder.captureChunkBuilderState(
        builder.method_72046(),
        builder.method_34846()
    );
  }
}
