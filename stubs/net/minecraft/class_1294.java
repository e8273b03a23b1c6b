// Stand-in for Minecraft's class_1294 (StatusEffects): the effects the mod names.
package net.minecraft;

public final class class_1294 {
    public static final class_6880<class_1291> field_5903 = class_6880.method_40223(new class_1291("effect.minecraft.hunger"));

    private class_1294() {
    }
}
