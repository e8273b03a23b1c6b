// Stand-in for ModMenu itself: keeps each mod's `modmenu` entrypoint and creates its config screen when asked.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ModMenuApi;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_437;

public final class ModMenuStandIn {
    private static final Map<String, ModMenuApi> ENTRYPOINTS = new HashMap<>();

    private ModMenuStandIn() {
    }

    public static void register(String modId, ModMenuApi entrypoint) {
        ENTRYPOINTS.put(modId, entrypoint);
    }

    public static class_437 createConfigScreen(String modId, class_437 parent) {
        return ENTRYPOINTS.get(modId).getModConfigScreenFactory().create(parent);
    }
}
