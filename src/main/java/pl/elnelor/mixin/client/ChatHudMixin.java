/*
 * Draws the chat translate buttons inside the chat render method while the chat is focused.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_332;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.ElneLorClient;

@Mixin(class_338.class)
public abstract class ChatHudMixin {
  /**
   * An INVOKE point without an ordinal matches every popMatrix call in method_1805, so the hook
   * runs before each one, while the chat's transform is still applied.
   */
  @Inject(
      method = "method_1805",
      at = @At(value = "INVOKE", target = "Lorg/joml/Matrix3x2fStack;popMatrix()Lorg/joml/Matrix3x2fStack;")
  )
  private void elnelor$renderTranslateButtons(
      class_332 context,
      int currentTick,
      int mouseX,
      int mouseY,
      boolean focused,
      CallbackInfo ci
  ) {
    if (focused) {
      ElneLorClient.getChatTranslateOverlay().renderInChatSpace(context, mouseX, mouseY);
    }
  }
}
