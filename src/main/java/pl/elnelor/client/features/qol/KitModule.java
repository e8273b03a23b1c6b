/*
 * Exposes kits as a client module in the QOL category with id "kits", owning one KitManager built
 * from the module config and handing it out through manager(). isEnabled always returns true and
 * setEnabled ignores its argument, so the module cannot be switched off.
 */
package pl.elnelor.client.features.qol;

import net.minecraft.class_2561;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class KitModule implements ClientModule {
    private final KitManager manager;

    public KitModule(ElneLorConfig.ModuleConfig config) {
        this.manager = new KitManager(config);
    }

    public KitManager manager() {
        return manager;
    }

    @Override
    public String id() {
        return "kits";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.kits");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.kits.desc");
    }

    @Override
    public ModuleCategory category() {
        return ModuleCategory.QOL;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The module is always enabled.
    }
}
