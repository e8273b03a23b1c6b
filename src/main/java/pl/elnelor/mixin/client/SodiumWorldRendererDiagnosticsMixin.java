/*
 * After the named world renderer finishes extractBlockEntities, passes the sizes of two
 * collections on renderState, field_61735 and field_62646, to PerformanceDiagnosticsRecorder as
 * rendered world counts. Running at TAIL means the sizes include whatever that method added to the
 * state. @Pseudo and require = 0 make the hook optional.
 */
package pl.elnelor.mixin.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import net.minecraft.class_11658;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.features.performance.PerformanceDiagnosticsRecorder;

@Pseudo
@Mixin(targets = "net/caffeinemc/mods/sodium/client/render/SodiumWorldRenderer", remap = false)
public abstract class SodiumWorldRendererDiagnosticsMixin {
    @Inject(
            method = "extractBlockEntities",
            at = @At("TAIL"),
            require = 0,
            remap = false
    )
    private void elnelor$captureRenderedWorldCounts(
            class_4184 camera,
            float tickProgress,
            Long2ObjectMap<?> blockEntityRenders,
            class_11658 renderState,
            CallbackInfo callbackInfo
    ) {
        PerformanceDiagnosticsRecorder.captureSodiumRenderedWorldCounts(
                renderState.field_61735.size(),
                renderState.field_62646.size()
        );
    }
}
