// Stand-in for Minecraft's class_1937 (World): side, dimension key and registries the host sets.
package net.minecraft;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = new class_5321<>(class_2960.method_60656("overworld"));

    public boolean isClient;
    public class_5321<class_1937> registryKey = field_25179;
    public class_5455 registryManager = new class_5455() {
    };

    public boolean method_8608() { return isClient; }
    public class_5321<class_1937> method_27983() { return registryKey; }
    public class_5455 method_30349() { return registryManager; }
    public abstract class_5217 method_8401();
}
