// Stand-in for Minecraft's class_5134 (EntityAttributes): the attributes the mod reads.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23719 = class_6880.method_40223(new class_1320("attribute.name.movement_speed", 0.7));
    public static final class_6880<class_1320> field_23728 = class_6880.method_40223(new class_1320("attribute.name.jump_strength", 0.42));

    private class_5134() {
    }
}
