/*
 * Static helpers that fetch the low shield ModuleConfig from the ElneLorConfigManager singleton on
 * every call and turn it into a lowering check, offsets and a scale.
 */
package pl.elnelor.client.features.visual;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

public final class LowShieldState {

    private LowShieldState() {
    }

    public static boolean shouldLower(class_1799 stack) {
        return stack != null
                && stack.method_31574(class_1802.field_8255)
                && ElneLorConfigManager.getInstance().getConfig().getLowShield().isEnabled();
    }

    public static float xOffset() {
        // The stored value is damped by 0.35, so 0.5 yields 0.175.
        return ElneLorConfigManager.getInstance().getConfig().getLowShield()
                .number("shieldXOffset", 0.0F, -0.5F, 0.5F) * 0.35F;
    }

    public static float yOffset() {
        ElneLorConfig.ModuleConfig config =
                ElneLorConfigManager.getInstance().getConfig().getLowShield();
        float lower = config.number("shieldYOffset", 0.45F, 0.0F, 1.0F);
        String mode = config.choice("animationMode", "LOW");
        float multiplier = switch (mode) {
            case "VANILLA" -> 0.5F;
            case "MINIMAL" -> 0.65F;
            default -> 1.0F;
        };
        // Zero when lower is 1, and larger in magnitude as lower falls; lower 0.45 gives -0.275
        // for LOW, -0.1375 for VANILLA and -0.17875 for MINIMAL; unknown modes act like LOW.
        return -0.5F * (1.0F - lower) * multiplier;
    }

    public static float scale() {
        return ElneLorConfigManager.getInstance().getConfig().getLowShield()
                .number("shieldScale", 0.8F, 0.5F, 1.0F);
    }
}
