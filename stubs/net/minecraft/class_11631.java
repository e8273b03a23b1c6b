// Stand-in for Minecraft's class_11631 (DebugHudEntries): the id of the GPU utilization debug entry.
package net.minecraft;

public class class_11631 {
    public static final class_2960 field_61553 = class_2960.method_60656("gpu_utilization");
}
