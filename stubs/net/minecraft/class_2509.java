// Stand-in for Minecraft's class_2509 (NbtOps): the marker that values are NBT (class_2520); codecs build the elements themselves.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {
    }
}
