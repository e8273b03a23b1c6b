/*
 * Holds the item physics switches and numbers for a module that registers no callback of its own.
 * Each getter reads the shared ModuleConfig on every call, so changes show on the next read.
 * setEnabled writes the config back through ElneLorConfigManager straight away.
 */
package pl.elnelor.client.features.visual;

import net.minecraft.class_2561;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

/**
 * Configuration provider for world item physics.
 * This module reads user settings and exposes them to the renderer.
 */
public final class ItemPhysicsModule implements ClientModule {

    /**
     * Shared settings object; the module keeps no copies, so the manager's save captures every
     * change made through it.
     */
    private final ElneLorConfig.ModuleConfig config;

    public ItemPhysicsModule(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return "item_physics";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.item_physics");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.item_physics.desc");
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
        ElneLorConfigManager.getInstance().save();
    }

    public boolean layFlat() {
        return config.toggle("layFlat", true);
    }

    /**
     * The config is never consulted here, so no stored rotation value can change the result.
     */
    public float rotationSpeed() {
        // Rotation is always disabled.
        return 0.0F;
    }

    public boolean disableBobbing() {
        return config.toggle("disableBobbing", true);
    }

    public float scale() {
        return config.number("scale", 1.0F, 0.5F, 1.5F);
    }

    public boolean performanceMode() {
        return config.toggle("performanceMode", true);
    }
}
