/*
 * Before the hooked method_3228 of class_759 runs, asks LowShieldState whether the item being
 * drawn should be lowered. If it should, it passes that state's x and y offsets and then a uniform
 * scale to matrices, so the rest of the original method draws with the changed transform.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.features.visual.LowShieldState;

@Mixin(class_759.class)
public abstract class LowShieldMixin {
    @Inject(
            method = "method_3228",
            at = @At("HEAD")
    )
    private void elnelor$lowerShield(
            class_742 player,
            float tickProgress,
            float pitch,
            class_1268 hand,
            float swingProgress,
            class_1799 item,
            float equipProgress,
            class_4587 matrices,
            class_11659 renderCommandQueue,
            int light,
            CallbackInfo callbackInfo
    ) {
        // Items the state rejects leave matrices untouched, so those items are drawn exactly as
        // before.
        if (!LowShieldState.shouldLower(item)) {
            return;
        }

        float scale = LowShieldState.scale();
        // The offsets go in before the scale, and the z component is always 0.
        matrices.method_46416(LowShieldState.xOffset(), LowShieldState.yOffset(), 0.0F);
        matrices.method_22905(scale, scale, scale);
    }
}
