/*
 * Adjusts how class_916 renders item entities according to the item physics module, and does
 * nothing when that module is missing or disabled. At method entry it can zero two render-state
 * fields. Just before the inner method_72986 call it applies the module's scale and, optionally, a
 * small offset plus a 90-degree rotation.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_10039;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.minecraft.class_916;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.ElneLorClient;

@Mixin(class_916.class)
public abstract class ItemEntityRendererMixin {

  @Inject(method = "method_3996", at = @At("HEAD"))
  private void elnelor$stabilizeItemState(
      class_10039 renderState,
      class_4587 matrices,
      class_11659 queue,
      class_12075 cameraRenderState,
      CallbackInfo ci
  ) {
    var module = ElneLorClient.getItemPhysicsModule();
    if (module == null || !module.isEnabled()) {
      return;
    }

    if (module.disableBobbing()) {
      // These writes happen before the rest of method_3996 runs, so the remainder of the method
      // reads zeros.
      renderState.field_53328 = 0.0F;
      renderState.field_53435 = 0.0F;
    }
  }

  @Inject(
      method = "method_3996",
      at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/class_916;method_72986(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;ILnet/minecraft/class_10428;Lnet/minecraft/class_5819;Lnet/minecraft/class_238;)V"
      )
  )
  private void elnelor$applyGroundPose(
      class_10039 renderState,
      class_4587 matrices,
      class_11659 queue,
      class_12075 cameraRenderState,
      CallbackInfo ci
  ) {
    var module = ElneLorClient.getItemPhysicsModule();
    if (module == null || !module.isEnabled()) {
      return;
    }

    var scale = module.scale();
    // Scale is applied before the offset and rotation, so those later steps act in the scaled
    // space; with a scale of 0.5, the -0.035 step covers -0.0175 of the unscaled space.
    matrices.method_22905(scale, scale, scale);
    if (module.layFlat()) {
      matrices.method_46416(0.0F, -0.035F, 0.0F);
      matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0F));
    }
  }
}
