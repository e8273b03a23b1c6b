/*
 * After class_1799's method_32347 returns, supplies a ShulkerPreviewTooltip built from the stack's
 * contents component. This happens only when the item is a class_1747 whose block is a class_2480,
 * no result is already present, and the shulker preview setting is enabled.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2480;
import net.minecraft.class_5632;
import net.minecraft.class_9288;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.features.qol.ShulkerPreviewTooltip;

@Mixin(class_1799.class)
public abstract class ItemStackTooltipMixin {
  @Inject(method = "method_32347", at = @At("RETURN"), cancellable = true)
  private void elnelor$shulkerPreview(
      CallbackInfoReturnable<java.util.Optional<class_5632>> callbackInfo
  ) {
    var stack = (class_1799) (Object) this;
    // The type checks run first and the config lookup last, and an existing result is never
    // replaced.
    if (!(stack.method_7909() instanceof class_1747 blockItem)
        || !(blockItem.method_7711() instanceof class_2480)
        || callbackInfo.getReturnValue().isPresent()
        || !ElneLorConfigManager.getInstance().getConfig().getShulkerPreview().isEnabled()) {
      return;
    }

    var contents = stack.method_58695(
        class_9334.field_49622,
        class_9288.field_49334
    );
    // Replacing the empty Optional is what makes the preview tooltip appear.
    callbackInfo.setReturnValue(ShulkerPreviewTooltip.of(contents));
  }
}
