// Stand-in for Minecraft's class_5455 (DynamicRegistryManager): handed to RegistryOps; nothing is looked up in it.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
}
