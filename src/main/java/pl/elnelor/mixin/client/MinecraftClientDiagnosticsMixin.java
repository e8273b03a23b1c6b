/*
 * Replaces one check inside class_310.method_1523, so an entry counts as enabled in either of two
 * cases: the profile already enables it, or the entry is the single constant
 * class_11631.field_61553 while PerformanceDiagnosticsRecorder reports its GPU metric as
 * requested.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_11631;
import net.minecraft.class_11633;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import pl.elnelor.client.features.performance.PerformanceDiagnosticsRecorder;

@Mixin(class_310.class)
public abstract class MinecraftClientDiagnosticsMixin {
    @Redirect(
            method = "method_1523",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11633;method_72772(Lnet/minecraft/class_2960;)Z"
            )
    )
    private boolean elnelor$enableGpuTimerDuringDiagnostics(class_11633 profile, class_2960 entry) {
        // Short-circuit: the recorder is asked only when the profile answers false and the entry
        // matches that constant.
        return profile.method_72772(entry)
                || class_11631.field_61553.equals(entry) && PerformanceDiagnosticsRecorder.isGpuMetricRequested();
    }
}
