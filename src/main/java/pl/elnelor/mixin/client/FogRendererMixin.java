package pl.elnelor.mixin.client;

import net.minecraft.class_5636;
import net.minecraft.class_758;

import org.joml.Vector2f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elnelor.client.config.ElneLorConfigManager;

@Mixin(class_758.class)
public abstract class FogRendererMixin {
    @Inject(
            method = "method_3211",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void elnelor$clearWaterLava(class_5636 submersion, float viewDistance, CallbackInfoReturnable<Vector2f> cir) {
        if ((submersion == class_5636.field_27886 || submersion == class_5636.field_27885)
                && ElneLorConfigManager.getInstance().getConfig().getClearWaterLava().isEnabled()) {
            cir.setReturnValue(class_758.method_3211(class_5636.field_27888, viewDistance));
        }
    }

    @Inject(
            method = "method_3211",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void elnelor$clearAirFog(class_5636 submersion, float viewDistance, CallbackInfoReturnable<Vector2f> cir) {
        if (submersion == class_5636.field_27888 && ElneLorConfigManager.getInstance().getConfig().getClearAirFog().isEnabled()) {
            cir.setReturnValue(new Vector2f(Float.MAX_VALUE, Float.MAX_VALUE));
        }
    }
}
