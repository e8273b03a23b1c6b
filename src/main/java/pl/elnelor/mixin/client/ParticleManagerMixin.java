package pl.elnelor.mixin.client;

import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elnelor.client.config.ElneLorConfigManager;

@Mixin(class_702.class)
public abstract class ParticleManagerMixin {
    @Inject(
            method = "method_3056",
            at = @At("HEAD"),
            cancellable = true
    )
    private void elnelor$hideExplosionParticles(
            class_2394 effect,
            double x,
            double y,
            double z,
            double velocityX,
            double velocityY,
            double velocityZ,
            CallbackInfoReturnable<class_703> cir
    ) {
        if (effect.method_10295() != class_2398.field_11221 && effect.method_10295() != class_2398.field_11236) {
            return;
        }

        if (ElneLorConfigManager.getInstance().getConfig().getNoExplosionParticles().isEnabled()) {
            cir.setReturnValue(null);
        }
    }
}
