/*
 * Routes class_408 clicks, drawing and teardown through the shared chat translate and
 * quick-message overlays held by ElneLorClient. Clicks go to the translate overlay before the
 * screen handles them. Drawing adds the overlay after the screen's own content. Teardown clears
 * the state of both overlays.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.elnelor.client.ElneLorClient;

@Mixin(class_408.class)
public abstract class ChatScreenMixin {
  @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
  private void elnelor$handleTranslateClick(
      class_11909 click,
      boolean doubled,
      CallbackInfoReturnable<Boolean> cir
  ) {
    // This short-circuits, so mouseClicked is not called when the compose button has already taken
    // the click.
    if (ElneLorClient.getChatTranslateOverlay().composeButtonClicked(click)
        || ElneLorClient.getChatTranslateOverlay().mouseClicked(click)) {
      // Setting a return value cancels the rest of method_25402, so the screen treats the click as
      // consumed.
      cir.setReturnValue(true);
    }
  }

  @Inject(method = "method_25394", at = @At("TAIL"))
  private void elnelor$renderComposeButton(
      class_332 context,
      int mouseX,
      int mouseY,
      float deltaTicks,
      CallbackInfo ci
  ) {
    // These run at TAIL so both layers draw over the screen; the compose button is drawn last and
    // ends up on top of the fallback.
    ElneLorClient.getChatTranslateOverlay().renderScreenFallback(context, mouseX, mouseY);
    ElneLorClient.getChatTranslateOverlay().renderComposeButton(context, mouseX, mouseY);
  }

  @Inject(method = "method_25432", at = @At("TAIL"))
  private void elnelor$resetTranslateButton(CallbackInfo ci) {
    ElneLorClient.getChatTranslateOverlay().reset();
    ElneLorClient.getChatQuickMessagesOverlay().reset();
  }
}
