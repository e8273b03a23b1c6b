/*
 * At the end of class_761.method_74314, reports the sizes of renderState.field_61735 and
 * field_62646 to PerformanceDiagnosticsRecorder. It reads the same two collections as the hook on
 * the named world renderer, but it goes through captureRenderedWorldCounts.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_11658;
import net.minecraft.class_4184;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.features.performance.PerformanceDiagnosticsRecorder;

@Mixin(class_761.class)
public abstract class WorldRendererDiagnosticsMixin {
    @Inject(method = "method_74314", at = @At("TAIL"))
    private void elnelor$captureRenderedWorldCounts(
            class_4184 camera,
            float tickProgress,
            class_11658 renderState,
            CallbackInfo callbackInfo
    ) {
        PerformanceDiagnosticsRecorder.captureRenderedWorldCounts(
                renderState.field_61735.size(),
                renderState.field_62646.size()
        );
    }
}
