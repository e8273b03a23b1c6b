// Stand-in for Minecraft's class_339 (ClickableWidget): bounds, message, hover and focus state, and click/release/drag dispatch.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    protected int width;
    protected int height;
    private class_2561 message;
    protected boolean hovered;
    private boolean focused;
    private class_7919 tooltip;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) {
            return;
        }
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(context, mouseX, mouseY, delta);
        if (hovered && tooltip != null) {
            context.method_51438(class_310.method_1551().field_1772, tooltip.content, mouseX, mouseY);
        }
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public void method_25348(class_11909 click, boolean doubled) {
    }

    public void method_25357(class_11909 click) {
    }

    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // No click sound plays here, unlike the real widget, which plays its press sound before
        // calling the click handler.
        if (field_22763 && field_22764 && click.method_74245() == 0 && method_25405(click.comp_4798(), click.comp_4799())) {
            method_25348(click, doubled);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0) {
            method_25357(click);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (click.method_74245() == 0) {
            method_25349(click, offsetX, offsetY);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_49606() {
        return hovered;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }
}
