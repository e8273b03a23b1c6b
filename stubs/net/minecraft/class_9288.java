// Stand-in for Minecraft's class_9288 (ContainerComponent): the stacks inside a container item such as a shulker box.
package net.minecraft;

import java.util.List;

public final class class_9288 {
    public static final class_9288 field_49334 = new class_9288(List.of());

    public final List<class_1799> stacks;

    public class_9288(List<class_1799> stacks) {
        this.stacks = List.copyOf(stacks);
    }

    public void method_57492(class_2371<class_1799> target) {
        for (int slot = 0; slot < target.size(); slot++) {
            target.set(slot, (slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037).method_7972());
        }
    }
}
