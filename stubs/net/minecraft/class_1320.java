// Stand-in for Minecraft's class_1320 (EntityAttribute): a translation key and the value an entity has when none is set.
package net.minecraft;

public class class_1320 {
    public final String translationKey;
    public final double fallback;

    public class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }
}
