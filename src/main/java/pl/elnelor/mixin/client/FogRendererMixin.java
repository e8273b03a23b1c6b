/*
 * Redirects the call that class_758.method_3211 makes to method_71110, so the fog distances can be
 * rewritten before they are passed on. The branch depends on camera.method_19334() and two ElneLor
 * config toggles. One case copies the render-distance values into the environmental, sky and cloud
 * distances. Another sets every distance to Float.MAX_VALUE. Otherwise the original values pass
 * through unchanged.
 */
package pl.elnelor.mixin.client;

import java.nio.ByteBuffer;

import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

@Mixin(class_758.class)
public abstract class FogRendererMixin {
    /**
     * Shadow stub: calls to it from this class reach class_758's own method_71110 at runtime, and
     * this empty body never runs.
     */
    @Shadow
    private void method_71110(ByteBuffer buffer, int offset, Vector4f color, float environmentalStart, float environmentalEnd,
            float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd) {
    }

    /**
     * The parameters after cloudEnd are method_3211's own arguments, which the redirect receives
     * after the redirected call's arguments.
     */
    @Redirect(
            method = "method_3211",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_758;method_71110(Ljava/nio/ByteBuffer;ILorg/joml/Vector4f;FFFFFF)V")
    )
    private void elnelor$clearFog(class_758 fogRenderer, ByteBuffer buffer, int offset, Vector4f color,
            float environmentalStart, float environmentalEnd, float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd,
            class_4184 camera, int viewDistance, class_9779 tickCounter, float skyDarkness, class_638 world) {
        class_5636 submersion = camera.method_19334();
        ElneLorConfig config = ElneLorConfigManager.getInstance().getConfig();
        // Example: with render-distance start 10 and end 20, the environmental range becomes 10 to
        // 20, and the sky and cloud ends both become 20.
        if ((submersion == class_5636.field_27886 || submersion == class_5636.field_27885) && config.getClearWaterLava().isEnabled()) {
            // Clear water and lava: only the render-distance fog, as in air
            environmentalStart = renderDistanceStart;
            environmentalEnd = skyEnd = cloudEnd = renderDistanceEnd;
        } else if (submersion == class_5636.field_27888 && config.getClearAirFog().isEnabled()) {
            // Every start and end becomes Float.MAX_VALUE, for the field_27888 case only.
            environmentalStart = environmentalEnd = renderDistanceStart = renderDistanceEnd = skyEnd = cloudEnd = Float.MAX_VALUE;
        }
        // Always forwards the call, so with neither toggle matching, the original arguments are
        // used.
        method_71110(buffer, offset, color, environmentalStart, environmentalEnd, renderDistanceStart, renderDistanceEnd, skyEnd, cloudEnd);
    }
}
