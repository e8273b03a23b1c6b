/*
 * Defines what every client module exposes; onInitializeClient does nothing unless a module
 * overrides it.
 */
package pl.elnelor.client.module;

import net.minecraft.class_2561;

public interface ClientModule {
    String id();
    class_2561 displayName();
    class_2561 description();
    ModuleCategory category();
    boolean isEnabled();
    void setEnabled(boolean enabled);

    default void onInitializeClient() {
    }
}
