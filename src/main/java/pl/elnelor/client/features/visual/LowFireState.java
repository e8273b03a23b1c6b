/*
 * Supplies the settings that the fire-overlay mixin reads, fetching the low-fire config again on
 * every call.
 */
package pl.elnelor.client.features.visual;

import net.minecraft.class_310;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

public final class LowFireState {

    private LowFireState() {
    }

    public static boolean shouldLower() {
        ElneLorConfig.ModuleConfig config = config();
        return config.isEnabled()
                && (!config.toggle("onlyInFirstPerson", true) || !class_310.method_1551().field_1773.method_19418().method_19333());
    }

    public static float yOffset() {
        // fireHeight 0.35 gives -0.5 × 0.65 = -0.325; a value of 1 gives no shift, and 0 gives the
        // full -0.5.
        return -0.5F * (1.0F - config().number("fireHeight", 0.35F, 0.0F, 1.0F));
    }

    public static float scale() {
        return config().number("fireScale", 0.8F, 0.5F, 1.0F);
    }

    public static float opacity() {
        return config().number("fireOpacity", 1.0F, 0.2F, 1.0F);
    }

    private static ElneLorConfig.ModuleConfig config() {
        return ElneLorConfigManager.getInstance().getConfig().getLowFire();
    }
}
