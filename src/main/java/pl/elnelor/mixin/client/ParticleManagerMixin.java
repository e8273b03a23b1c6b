/*
 * Intercepts each particle spawn call on class_702 at its start and can cancel it by returning
 * null instead of a particle. The FPS boost module first thins all particle types by a repeating
 * count. Then, for calls that survive, the explosion module drops the two effect types compared
 * below.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_702;
import net.minecraft.class_703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

@Mixin(class_702.class)
public abstract class ParticleManagerMixin {
    /**
     * Shared by all instances and advanced only while thinning is active; its value modulo 4
     * decides which calls survive.
     */
    @Unique
    private static int elnelor$particleCount;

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
        ElneLorConfig.ModuleConfig boost = ElneLorConfigManager.getInstance().getConfig().getSafeFpsBoost();
        if (boost.isEnabled() && boost.toggle("reduceParticles", true)) {
            // How many calls are kept out of every four; unknown mode strings fall back to 2.
            int kept = switch (boost.choice("mode", "BALANCED")) {
                case "LIGHT" -> 3;
                case "AGGRESSIVE" -> 1;
                default -> 2;
            };
            // Example with kept = 2: counts 0 and 1 pass, and counts 2 and 3 return null. floorMod
            // keeps the result in 0..3 even after the counter overflows to negative values.
            if (Math.floorMod(elnelor$particleCount++, 4) >= kept) {
                cir.setReturnValue(null);
                return;
            }
        }

        if (effect.method_10295() != class_2398.field_11221 && effect.method_10295() != class_2398.field_11236) {
            return;
        }

        if (ElneLorConfigManager.getInstance().getConfig().getNoExplosionParticles().isEnabled()) {
            cir.setReturnValue(null);
        }
    }
}
