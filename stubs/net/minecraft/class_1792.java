// Stand-in for Minecraft's class_1792 (Item): an id, stack and damage limits, rarity and default components (food).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 {
    public final String id;
    public String translationKey;
    public int maxCount = 64;
    public int maxDamage;
    public class_1814 rarity = class_1814.field_8906;
    public final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1792(String id) {
        this.id = id;
        this.translationKey = "item." + id.replace(':', '.');
    }

    public class_2561 method_63680() { return class_2561.method_43471(translationKey); }

    @Override
    public String toString() { return id; }

    // Item.TooltipContext, the second argument of ItemTooltipCallback.
    public interface class_9635 {
    }
}
