/*
 * Before class_4603's method_70939 runs, shifts and uniformly scales its matrix stack using the
 * small totem module's settings. This happens only when that module exists and is enabled.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_4603;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.ElneLorClient;

@Mixin(class_4603.class)
public abstract class InGameOverlayRendererMixin {
  @Inject(method = "method_70939", at = @At("HEAD"))
  private void elnelor$scaleFloatingTotem(
      class_4587 matrices,
      float tickProgress,
      class_11659 queue,
      CallbackInfo ci
  ) {
    var module = ElneLorClient.getSmallTotemModule();
    if (module == null || !module.isEnabled()) {
      return;
    }

    var scale = module.totemScale();
    // Offsets are multiplied by 80 and applied before scaling, so the scale does not shrink them;
    // an xOffset of 0.5 moves 40 units.
    matrices.method_46416(module.xOffset() * 80.0F, module.yOffset() * 80.0F, 0.0F);
    matrices.method_22905(scale, scale, scale);
  }
}
