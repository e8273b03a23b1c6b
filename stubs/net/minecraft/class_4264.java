// Stand-in for Minecraft's class_4264 (PressableWidget): a widget pressed by a left click or Enter/Space; draws a plain box with its message.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        method_25306();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // Pressing the key plays no click sound here, unlike the real pressable widget.
        if (field_22763 && field_22764 && (key == 257 || key == 32 || key == 335)) {
            method_25306();
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(method_46426(), method_46427(), method_46426() + width, method_46427() + height,
                field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), method_46426() + width / 2,
                method_46427() + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
