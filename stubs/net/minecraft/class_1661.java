// Stand-in for Minecraft's class_1661 (PlayerInventory): 41 stacks (hotbar 0-8, main 9-35, feet/legs/chest/head 36-39, off hand 40) and the selected hotbar slot.
package net.minecraft;

public class class_1661 {
    public final class_2371<class_1799> stacks = class_2371.method_10213(41, class_1799.field_8037);
    public int selectedSlot;
    public int changeCount;

    public int method_5439() { return stacks.size(); }
    public class_1799 method_5438(int slot) { return stacks.get(slot); }
    public void method_5447(int slot, class_1799 stack) { stacks.set(slot, stack); }
    public void method_5431() { changeCount++; }
}
