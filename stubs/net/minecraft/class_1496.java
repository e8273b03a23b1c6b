// Stand-in for Minecraft's class_1496 (AbstractHorseEntity): an animal whose speed and jump are attribute values the host sets.
package net.minecraft;

public class class_1496 extends class_1429 {
    public class_1496(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
