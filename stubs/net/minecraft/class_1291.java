// Stand-in for Minecraft's class_1291 (StatusEffect): a translation key.
package net.minecraft;

public class class_1291 {
    public final String translationKey;

    public class_1291(String translationKey) {
        this.translationKey = translationKey;
    }

    public class_2561 method_5560() { return class_2561.method_43471(translationKey); }
}
