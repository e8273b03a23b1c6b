// Stand-in for Minecraft's class_1802 (Items): the items the mod and its host use, looked up by id when stacks are parsed.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Only ten items exist here, kept in a plain map rather than the game's item registry, with the
 * stack sizes, durabilities, rarities and food values the game gives them.
 */
public final class class_1802 {
    private static final Map<String, class_1792> BY_ID = new HashMap<>();

    public static final class_1792 field_8162 = register(new class_1792("minecraft:air"));
    public static final class_1792 field_8288 = register(stackOf(new class_1792("minecraft:totem_of_undying"), 1, class_1814.field_8907));
    public static final class_1792 field_8107 = register(new class_1792("minecraft:arrow"));
    public static final class_1792 field_8634 = register(stackOf(new class_1792("minecraft:ender_pearl"), 16, class_1814.field_8906));
    public static final class_1792 field_8255 = register(damageable(new class_1792("minecraft:shield"), 336));
    public static final class_1792 field_8802 = register(damageable(new class_1792("minecraft:diamond_sword"), 1561));
    public static final class_1792 field_8058 = register(damageable(new class_1792("minecraft:diamond_chestplate"), 528));
    public static final class_1792 field_8279 = register(food(new class_1792("minecraft:apple"), 4, 2.4F));
    public static final class_1792 field_8176 = register(food(new class_1792("minecraft:cooked_beef"), 8, 12.8F));
    public static final class_1792 field_8545 = register(stackOf(new class_1747("minecraft:shulker_box", new class_2480()), 1, class_1814.field_8906));

    private class_1802() {
    }

    /**
     * An id not listed gives air.
     */
    public static class_1792 byId(String id) {
        return BY_ID.getOrDefault(id, field_8162);
    }

    private static class_1792 register(class_1792 item) {
        BY_ID.put(item.id, item);
        return item;
    }

    private static class_1792 stackOf(class_1792 item, int maxCount, class_1814 rarity) {
        item.maxCount = maxCount;
        item.rarity = rarity;
        return item;
    }

    private static class_1792 damageable(class_1792 item, int maxDamage) {
        item.maxCount = 1;
        item.maxDamage = maxDamage;
        return item;
    }

    private static class_1792 food(class_1792 item, int nutrition, float saturation) {
        item.components.put(class_9334.field_50075, new class_4174(nutrition, saturation));
        return item;
    }
}
