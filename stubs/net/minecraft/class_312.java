// Stand-in for Minecraft's class_312 (Mouse): the host calls the GLFW callbacks; they forward clicks, drags and scrolls to the open screen.
package net.minecraft;

public class class_312 {
    private final class_310 client;
    public double field_1795;
    public double field_1794;
    public boolean field_1783;
    private class_11910 activeButton;

    public class_312(class_310 client) {
        this.client = client;
    }

    public boolean method_1613() {
        return field_1783;
    }

    double scaledX() {
        class_1041 window = client.method_22683();
        return field_1795 * window.method_4486() / window.framebufferWidth;
    }

    double scaledY() {
        class_1041 window = client.method_22683();
        return field_1794 * window.method_4502() / window.framebufferHeight;
    }

    public void method_1601(long window, class_11910 input, int action) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        boolean press = action == 1;
        activeButton = press ? input : null;
        class_437 screen = client.field_1755;
        if (screen == null) {
            if (press) {
                field_1783 = true;
            }
        } else if (press) {
            screen.method_25402(new class_11909(scaledX(), scaledY(), input), false);
        } else {
            screen.method_25406(new class_11909(scaledX(), scaledY(), input));
        }
    }

    public void method_1600(long window, double x, double y) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        class_1041 w = client.method_22683();
        double offsetX = (x - field_1795) * w.method_4486() / w.framebufferWidth;
        double offsetY = (y - field_1794) * w.method_4502() / w.framebufferHeight;
        field_1795 = x;
        field_1794 = y;
        class_437 screen = client.field_1755;
        if (screen != null && activeButton != null) {
            screen.method_25403(new class_11909(scaledX(), scaledY(), activeButton), offsetX, offsetY);
        }
    }

    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = client.field_1755;
        if (window == client.method_22683().method_4490() && screen != null) {
            // This stub passes scroll amounts on as given, without the scroll sensitivity and
            // discrete-scroll options that Minecraft's Mouse applies first.
            screen.method_25401(scaledX(), scaledY(), horizontal, vertical);
        }
    }
}
