// Stand-in for Minecraft's class_1657 (PlayerEntity): inventory, abilities and hunger the host sets; messages sent to the player are kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    public final class_1661 inventory = new class_1661();
    public final class_1656 abilities = new class_1656();
    public final class_1702 hungerManager = new class_1702();
    public final List<Message> messages = new ArrayList<>();

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
        this.eyeHeight = 1.62F;
    }

    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1702 method_7344() { return hungerManager; }

    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(new Message(message, overlay));
    }

    // A player's equipment lives in its inventory: the selected hotbar slot, armour at 36-39 and the off hand at 40.
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(switch (slot) {
            case field_6173 -> inventory.selectedSlot;
            case field_6171 -> 40;
            case field_6166 -> 36;
            case field_6172 -> 37;
            case field_6174 -> 38;
            case field_6169 -> 39;
        });
    }

    public record Message(class_2561 text, boolean overlay) {
    }
}
