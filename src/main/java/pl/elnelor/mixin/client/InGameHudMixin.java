/*
 * Hooks class_329 rendering so ElneLor modules can suppress, extend or transform parts of the HUD.
 * Two methods are cancelled at entry when their module asks for it. The food preview module draws
 * after two other methods return. method_55803 is bracketed by begin and end transform calls on
 * the scoreboard module. Every hook fetches its module from ElneLorClient and does nothing when
 * that module is null.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.elnelor.client.ElneLorClient;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
  /**
   * Records whether the start hook began a transform, so the end hook closes only what was opened,
   * even if the module's enabled state changes during the call.
   */
  @Unique
  private boolean elnelor$scoreboardTransformed;

  @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
  private void elnelor$hideVanillaCrosshair(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
    var module = ElneLorClient.getCustomCrosshairModule();
    if (module != null && module.shouldHideVanillaCrosshair()) {
      // Cancelling at HEAD skips the entire target method for this frame.
      ci.cancel();
    }
  }

  @Inject(method = "method_1765", at = @At("HEAD"), cancellable = true)
  private void elnelor$replaceStatusEffects(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
    var statusEffectsHudModule = ElneLorClient.getStatusEffectsHudModule();
    if (statusEffectsHudModule != null && statusEffectsHudModule.replacesVanillaOverlay()) {
      ci.cancel();
    }
  }

  @Inject(method = "method_58477", at = @At("RETURN"))
  private void elnelor$renderFoodPreview(
      class_332 context,
      class_1657 player,
      int top,
      int right,
      CallbackInfo ci
  ) {
    var foodPreviewModule = ElneLorClient.getFoodPreviewModule();
    if (foodPreviewModule != null) {
      // Runs at RETURN so the preview draws over what the target method just drew, at the same top
      // and right coordinates.
      foodPreviewModule.renderFoodOverlay(context, player, top, right);
    }
  }

  @Inject(method = "method_37298", at = @At("RETURN"))
  private void elnelor$renderFoodHealthPreview(
      class_332 context,
      class_1657 player,
      int left,
      int top,
      int lines,
      int regeneratingHeartIndex,
      float maxHealth,
      int lastHealth,
      int health,
      int absorption,
      boolean blinking,
      CallbackInfo ci
  ) {
    var foodPreviewModule = ElneLorClient.getFoodPreviewModule();
    if (foodPreviewModule != null) {
      // Only left, top and lines are passed on; the other health arguments are not used.
      foodPreviewModule.renderHealthOverlay(context, player, left, top, lines);
    }
  }

  @Inject(method = "method_55803", at = @At("HEAD"))
  private void elnelor$transformScoreboardStart(
      class_332 context,
      class_9779 tickCounter,
      CallbackInfo ci
  ) {
    var scoreboardHudModule = ElneLorClient.getScoreboardHudModule();
    // This is decided once per call; a null or disabled module leaves the flag false and the
    // sidebar untouched.
    elnelor$scoreboardTransformed =
        scoreboardHudModule != null && scoreboardHudModule.isEnabled();
    if (elnelor$scoreboardTransformed) {
      scoreboardHudModule.beginVanillaTransform(context);
    }
  }

  @Inject(method = "method_55803", at = @At("RETURN"))
  private void elnelor$transformScoreboardEnd(
      class_332 context,
      class_9779 tickCounter,
      CallbackInfo ci
  ) {
    if (elnelor$scoreboardTransformed) {
      var scoreboardHudModule = ElneLorClient.getScoreboardHudModule();
      if (scoreboardHudModule != null) {
        scoreboardHudModule.endVanillaTransform(context);
      }
      // The flag is cleared so a stale true cannot trigger an unmatched end call later.
      elnelor$scoreboardTransformed = false;
    }
  }

}
