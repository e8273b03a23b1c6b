// Stand-in for Minecraft's class_7225 (RegistryWrapper): only its WrapperLookup type is used.
package net.minecraft;

public interface class_7225<T> {
    interface class_7874 {
    }
}
