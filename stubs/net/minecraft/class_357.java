// Stand-in for Minecraft's class_357 (SliderWidget): a 0..1 value set by clicking/dragging along the widget or by arrow keys.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (method_46426() + 4)) / (width - 8));
    }

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.clamp(value, 0.0, 1.0);
        if (old != field_22753) {
            method_25344();
        }
        method_25346();
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        // The game's slider moves on arrow keys only after Enter or Space has switched it into
        // editing; this stub has no such toggle and moves on every arrow press.
        if (key == 263 || key == 262) {
            setValue(field_22753 + (key == 263 ? -1.0 : 1.0) / (width - 8));
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + width, y + height, 0xFF3F3F3F);
        int handleX = x + (int) (field_22753 * (width - 8));
        context.method_25294(handleX, y, handleX + 8, y + height, 0xFFC0C0C0);
        context.method_27534(class_310.method_1551().field_1772, method_25369(), x + width / 2, y + (height - 8) / 2,
                0xFFFFFFFF);
    }
}
