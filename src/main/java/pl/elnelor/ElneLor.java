/*
 * Common Fabric entry point whose initialization hook performs no work.
 */
package pl.elnelor;

import net.fabricmc.api.ModInitializer;

public final class ElneLor implements ModInitializer {
    @Override
    public void onInitialize() {
    }
}
