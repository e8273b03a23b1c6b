// Stand-in for Minecraft's class_1309 (LivingEntity): health, status effects, equipment and attribute values the host sets.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    public float health = 20.0F, maxHealth = 20.0F, absorption;
    public final Map<class_6880<class_1291>, class_1293> statusEffects = new LinkedHashMap<>();
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public final Map<class_6880<class_1320>, Double> attributes = new HashMap<>();

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public float method_6032() { return health; }
    /**
     * This stub keeps max health in a plain field, apart from the attributes map, whereas
     * Minecraft reads it from the max-health attribute.
     */
    public float method_6063() { return maxHealth; }
    public float method_6067() { return absorption; }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0.0F; }

    public boolean method_6059(class_6880<class_1291> effect) { return statusEffects.containsKey(effect); }
    public Collection<class_1293> method_6026() { return statusEffects.values(); }

    public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); }
    public class_1799 method_6047() { return method_6118(class_1304.field_6173); }
    public class_1799 method_6079() { return method_6118(class_1304.field_6171); }

    public double method_45325(class_6880<class_1320> attribute) {
        return attributes.getOrDefault(attribute, attribute.comp_349().fallback);
    }
}
