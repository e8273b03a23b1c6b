// Stand-in for Minecraft's class_338 (ChatHud): keeps messages and their wrapped visible lines (newest first) and draws them under the chat transform.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class class_338 {
    /**
     * A fixed width, where the real chat takes its width from the chat-width option, which gives
     * 320 only at that option's default.
     */
    private static final int WIDTH = 320;
    private final class_310 client;
    private final List<class_303> field_2061 = new ArrayList<>();
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();
    private int field_2066;

    public class_338(class_310 client) {
        this.client = client;
    }

    public void method_1812(class_2561 message) {
        class_303 line = new class_303(client.field_1705.method_1738(), message);
        int width = (int) Math.floor(WIDTH / chatScale());
        List<class_5481> lines = client.field_1772.method_1728(message, width);
        for (int i = 0; i < lines.size(); i++) {
            field_2064.add(0, new class_303.class_7590(line.comp_892(), lines.get(i), i == lines.size() - 1));
        }
        while (field_2064.size() > 100) {
            field_2064.remove(field_2064.size() - 1);
        }
        field_2061.add(0, line);
        while (field_2061.size() > 100) {
            field_2061.remove(field_2061.size() - 1);
        }
    }

    /**
     * The 180 and 90 pixel heights are fixed here, while the real chat reads them from the focused
     * and unfocused chat-height options.
     */
    public int method_1813() {
        return (client.field_1755 instanceof class_408 ? 180 : 90) / lineHeight();
    }

    public void scroll(int lines) {
        field_2066 = Math.clamp(field_2066 + lines, 0, Math.max(0, field_2064.size() - method_1813()));
    }

    public void resetScroll() {
        field_2066 = 0;
    }

    private double chatScale() {
        return client.field_1690.method_42554().method_41753();
    }

    private int lineHeight() {
        return (int) (9.0 * (client.field_1690.method_42546().method_41753() + 1.0));
    }

    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        if (field_2064.isEmpty()) {
            return;
        }
        float scale = (float) chatScale();
        int width = (int) Math.ceil(WIDTH / scale);
        Matrix3x2fStack matrices = context.method_51448();
        matrices.pushMatrix();
        matrices.scale(scale, scale);
        matrices.translate(4.0F, 0.0F);
        int bottom = (int) Math.floor((context.method_51443() - 40) / scale);
        int lineHeight = lineHeight();
        int visible = method_1813();
        for (int row = 0; row < visible && row + field_2066 < field_2064.size(); row++) {
            class_303.class_7590 line = field_2064.get(row + field_2066);
            // A line shows at full opacity until it is 200 ticks old and then disappears, where
            // the real chat fades it out as it nears that age.
            if (focused || currentTick - line.comp_895() < 200) {
                int lineBottom = bottom - row * lineHeight;
                context.method_25294(-4, lineBottom - lineHeight, width + 8, lineBottom, 0x80000000);
                context.method_35720(client.field_1772, line.comp_896(), 0, lineBottom - lineHeight + 1, 0xFFFFFFFF);
            }
        }
        matrices.popMatrix();
    }
}
