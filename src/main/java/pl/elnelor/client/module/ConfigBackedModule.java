/*
 * Implements ClientModule by keeping the id, label key and category fixed and storing the on/off
 * state in the module's config object.
 */
package pl.elnelor.client.module;

import net.minecraft.class_2561;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

/**
 * A module whose behaviour lives in mixins and overlays that read its config directly.
 */
public class ConfigBackedModule implements ClientModule {
    private final String id;
    private final String translationKey;
    private final ModuleCategory category;
    /**
     * Subclasses may keep their own reference to this same object, as BlockOverlayModule does, so
     * both see one state.
     */
    private final ElneLorConfig.ModuleConfig config;

    public ConfigBackedModule(String id, String translationKey, ModuleCategory category, ElneLorConfig.ModuleConfig config) {
        this.id = id; this.translationKey = translationKey; this.category = category; this.config = config;
    }

    @Override public String id() { return id; }
    @Override public class_2561 displayName() { return class_2561.method_43471(translationKey); }
    /**
     * Descriptions use the label key plus ".desc", for example
     * "elnelor.module.block_overlay.desc".
     */
    @Override public class_2561 description() { return class_2561.method_43471(translationKey + ".desc"); }
    @Override public ModuleCategory category() { return category; }
    @Override public boolean isEnabled() { return config.isEnabled(); }
    /**
     * Each toggle writes the whole config through the manager straight away.
     */
    @Override public void setEnabled(boolean enabled) { config.setEnabled(enabled); ElneLorConfigManager.getInstance().save(); }
}
