// Stand-in for Minecraft's class_9334 (DataComponentTypes): the component keys the mod reads.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    public static final class_9331<class_4174> field_50075 = new class_9331<>("minecraft:food");
    public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");

    private class_9334() {
    }
}
