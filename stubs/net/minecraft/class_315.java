// Stand-in for Minecraft's class_315 (GameOptions): the options the mod reads, with the game's defaults; the host may change them.
package net.minecraft;

public class class_315 {
    private static final class_304.class_11900 INVENTORY = class_304.class_11900.method_74698(class_2960.method_60656("inventory"));
    public boolean field_1842;
    public final class_304[] field_1852 = new class_304[9];
    private final class_7172<Integer> viewDistance = new class_7172<>(12);
    private final class_7172<Double> chatScale = new class_7172<>(1.0);
    private final class_7172<Double> chatLineSpacing = new class_7172<>(0.0);

    /**
     * Nothing is read from an options file here; the game's GameOptions loads saved values on
     * construction.
     */
    public class_315() {
        for (int i = 0; i < 9; i++) {
            field_1852[i] = new class_304("key.hotbar." + (i + 1), class_3675.class_307.field_1668, 49 + i, INVENTORY);
        }
    }

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    public class_7172<Double> method_42554() {
        return chatScale;
    }

    public class_7172<Double> method_42546() {
        return chatLineSpacing;
    }
}
