// Stand-in for Minecraft's class_1299 (EntityType): a translation key and the entity size.
package net.minecraft;

/**
 * Only a key and size here; the game's EntityType holds much more.
 */
public class class_1299<T extends class_1297> {
    public static final class_1299<class_1542> field_6052 = new class_1299<>("entity.minecraft.item", 0.25F, 0.25F);
    public static final class_1299<class_1657> field_6097 = new class_1299<>("entity.minecraft.player", 0.6F, 1.8F);

    public final String translationKey;
    public final float width, height;

    public class_1299(String translationKey, float width, float height) {
        this.translationKey = translationKey;
        this.width = width;
        this.height = height;
    }

    public class_2561 method_5897() { return class_2561.method_43471(translationKey); }
}
