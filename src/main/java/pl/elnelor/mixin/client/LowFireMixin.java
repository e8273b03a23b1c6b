/*
 * Lowers, shrinks and fades the fire drawn by method_23070 when LowFireState allows it. The HEAD
 * hook pushes a transformed matrix, the TAIL hook pops it, and the 0.9F alpha constant is scaled.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_1058;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.features.visual.LowFireState;

@Mixin(class_4603.class)
public abstract class LowFireMixin {
    @Inject(
            method = "method_23070",
            at = @At("HEAD")
    )
    private static void elnelor$lowerFire(
            class_4587 matrices,
            class_4597 vertexConsumers,
            class_1058 sprite,
            CallbackInfo callbackInfo
    ) {
        if (!LowFireState.shouldLower()) {
            return;
        }

        float scale = LowFireState.scale();
        matrices.method_22903();
        // The matrix is translated and then scaled, so the shrinking happens around the shifted
        // origin.
        matrices.method_46416(0.0F, LowFireState.yOffset(), 0.0F);
        matrices.method_22905(scale, scale, scale);
    }

    @Inject(
            method = "method_23070",
            at = @At("TAIL")
    )
    private static void elnelor$restoreFire(
            class_4587 matrices,
            class_4597 vertexConsumers,
            class_1058 sprite,
            CallbackInfo callbackInfo
    ) {
        // Pops only when shouldLower still answers as it did at HEAD. This keeps the push and pop
        // paired as long as the config and camera stay the same during the call.
        if (LowFireState.shouldLower()) {
            matrices.method_22909();
        }
    }

    @ModifyConstant(
            method = "method_23070",
            constant = @Constant(floatValue = 0.9F)
    )
    private static float elnelor$fireOpacity(float alpha) {
        // For example, opacity 0.5 turns 0.9 into 0.45.
        return LowFireState.shouldLower() ? alpha * LowFireState.opacity() : alpha;
    }
}
