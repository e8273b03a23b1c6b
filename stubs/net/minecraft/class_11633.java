// Stand-in for Minecraft's class_11633 (DebugHudProfile): which debug HUD entries the host has turned on.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_11633 {
    public final Set<class_2960> visibleEntries = new HashSet<>();

    public boolean method_72772(class_2960 entry) {
        return visibleEntries.contains(entry);
    }
}
