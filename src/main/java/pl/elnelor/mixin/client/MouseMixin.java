/*
 * Hooks the start of two mouse handler methods so that client modules see input before the handler
 * runs: each button press is counted by the CPS counter and passed to the waypoint module, and
 * each cursor position is handed to the diagnostics recorder.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.features.performance.PerformanceDiagnosticsModule;
import pl.elnelor.client.features.qol.WaypointModule;

@Mixin(class_312.class)
public abstract class MouseMixin {
    @Inject(method = "method_1601", at = @At("HEAD"))
    private void elnelor$recordClick(long window, class_11910 input, int action, CallbackInfo callbackInfo) {
        // Only GLFW press actions count, so releases leave both modules untouched.
        if (action == GLFW.GLFW_PRESS) {
            // Unlike the two lookups below, this one has no null check, so the CPS module must be
            // set before any press.
            ElneLorClient.getCpsCounterModule().recordClick(input.comp_4801());
            WaypointModule waypoints = ElneLorClient.getWaypointModule();
            // A null waypoint module just skips waypoint handling for the press.
            if (waypoints != null) {
                waypoints.onMousePress(class_310.method_1551(), window, input.comp_4801());
            }
        }
    }

    @Inject(method = "method_1600", at = @At("HEAD"))
    private void elnelor$recordMouseMovement(long window, double x, double y, CallbackInfo callbackInfo) {
        PerformanceDiagnosticsModule diagnostics = ElneLorClient.getPerformanceDiagnosticsModule();
        // Without diagnostics, cursor positions go unrecorded.
        if (diagnostics != null) {
            diagnostics.recorder().recordMousePosition(x, y);
        }
    }
}
