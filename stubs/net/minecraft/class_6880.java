// Stand-in for Minecraft's class_6880 (RegistryEntry): a direct reference to a value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    static <T> class_6880<T> method_40223(T value) {
        return () -> value;
    }
}
