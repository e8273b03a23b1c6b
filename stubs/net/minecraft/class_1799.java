// Stand-in for Minecraft's class_1799 (ItemStack): item, count, damage and a component map the host sets; CODEC writes and reads NBT.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);

    // Only NbtOps (directly or through RegistryOps) is used with it, so T is class_2520:
    // {id:"minecraft:shield",count:1,components:{"minecraft:damage":12}}, the damage only when there is some.
    @SuppressWarnings("unchecked")
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            class_2520.Compound nbt = new class_2520.Compound();
            nbt.entries().put("id", new class_2520.Str(stack.item.id));
            nbt.entries().put("count", new class_2520.Int(stack.count));
            // Only damage is written as a component in this stub, and entries of the components
            // map such as a custom name are dropped, whereas Minecraft writes every changed
            // component.
            if (stack.damage > 0) {
                class_2520.Compound components = new class_2520.Compound();
                components.entries().put("minecraft:damage", new class_2520.Int(stack.damage));
                nbt.entries().put("components", components);
            }
            return DataResult.success((T) nbt);
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            Map<String, class_2520> nbt = ((class_2520.Compound) input).entries();
            class_1792 item = class_1802.byId(((class_2520.Str) nbt.get("id")).value());
            if (item == class_1802.field_8162) {
                return DataResult.error(() -> "Unknown item: " + nbt.get("id"));
            }
            class_1799 stack = new class_1799(item, nbt.get("count") instanceof class_2520.Int count ? count.value() : 1);
            if (nbt.get("components") instanceof class_2520.Compound components
                    && components.entries().get("minecraft:damage") instanceof class_2520.Int damage) {
                stack.damage = damage.value();
            }
            return DataResult.success(stack);
        }
    };

    public class_1792 item;
    public int count;
    public int damage;
    public final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() { return item; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public int method_7947() { return count; }
    public boolean method_31574(class_1792 other) { return item == other; }
    /**
     * This stub checks only the item's max damage, unlike Minecraft, which also treats an
     * unbreakable stack as not damageable.
     */
    public boolean method_7963() { return item.maxDamage > 0; }
    public int method_7936() { return item.maxDamage; }
    public int method_7919() { return damage; }
    public class_1814 method_7932() { return item.rarity; }

    // The stack's own components first, then the item's defaults.
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return (T) (components.containsKey(type) ? components.get(type) : item.components.get(type));
    }

    public <T> T method_58695(class_9331<T> type, T fallback) {
        T value = method_58694(type);
        return value != null ? value : fallback;
    }

    public class_2561 method_7964() {
        class_2561 customName = method_58694(class_9334.field_49631);
        return customName != null ? customName : item.method_63680();
    }

    /**
     * Always empty in this stub, while in Minecraft items such as bundles give tooltip data here.
     */
    public Optional<class_5632> method_32347() {
        return Optional.empty();
    }

    public class_1799 method_7972() {
        class_1799 copy = new class_1799(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    public class_1799 method_46651(int newCount) {
        class_1799 copy = method_7972();
        copy.count = newCount;
        return copy;
    }

    @Override
    public String toString() { return count + " " + item.id; }
}
