/*
 * Exposes the small totem settings from its shared ModuleConfig; it registers no callbacks itself,
 * and each getter reads the config afresh, so changes apply on the next call.
 */
package pl.elnelor.client.features.visual;

import net.minecraft.class_2561;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

/**
 * Configuration provider for small totem rendering.
 */
public final class SmallTotemModule implements ClientModule {

    private final ElneLorConfig.ModuleConfig config;

    public SmallTotemModule(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return "small_totem";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.small_totem");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.small_totem.desc");
    }

    @Override
    public ModuleCategory category() {
        return ModuleCategory.VISUAL;
    }

    @Override
    public boolean isEnabled() {
        return config.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        // Saving right after the change keeps the stored config in step with the toggle.
        ElneLorConfigManager.getInstance().save();
    }

    public float totemScale() {
        return config.number("totemScale", 0.55F, 0.3F, 1.0F);
    }

    public float xOffset() {
        // Returned as stored, unlike LowShieldState.xOffset, which damps its value by 0.35.
        return config.number("totemXOffset", 0.0F, -0.5F, 0.5F);
    }

    public float yOffset() {
        return config.number("totemYOffset", 0.0F, -0.5F, 0.5F);
    }

    public float animationSpeed() {
        return config.number("animationSpeed", 1.0F, 0.5F, 1.5F);
    }

    public boolean showParticles() {
        return config.toggle("showParticles", true);
    }
}
