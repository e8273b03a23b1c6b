/*
 * Keeps modules in registration order and initializes them in that same order.
 */
package pl.elnelor.client.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ModuleManager {
    private final List<ClientModule> modules = new ArrayList<>();

    public void register(ClientModule module) {
        modules.add(module);
    }

    public void initialize() {
        for (ClientModule module : modules) {
            module.onInitializeClient();
        }
    }

    public List<ClientModule> getModules() {
        // Returns a read-only view: later registrations show through it, and duplicates are kept.
        return Collections.unmodifiableList(modules);
    }
}
