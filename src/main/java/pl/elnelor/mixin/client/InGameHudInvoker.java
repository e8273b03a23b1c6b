/*
 * Accessor interface that lets code call class_329's method_55803 by casting an instance to this
 * interface.
 */
package pl.elnelor.mixin.client;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_329.class)
public interface InGameHudInvoker {
  @Invoker("method_55803")
  void elnelor$renderScoreboardSidebar(class_332 context, class_9779 tickCounter);
}
