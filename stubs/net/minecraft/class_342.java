// Stand-in for Minecraft's class_342 (TextFieldWidget): editable text with a cursor, max length, change listener and formatter; typing edits it while focused.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private BiFunction<String, Integer, class_5481> formatter;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    /**
     * Unlike the real text field, it has no text predicate, so any text up to the length limit is
     * accepted.
     */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            onChanged();
        }
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        onChanged();
    }

    public String method_1882() {
        return text;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_73210(BiFunction<String, Integer, class_5481> formatter) {
        this.formatter = formatter;
    }

    private void onChanged() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    private void write(String string) {
        int room = maxLength - text.length();
        if (room <= 0) {
            return;
        }
        if (string.length() > room) {
            string = string.substring(0, room);
        }
        text = text.substring(0, cursor) + string + text.substring(cursor);
        cursor += string.length();
        onChanged();
    }

    private void erase(int offset) {
        int start = Math.clamp(cursor + offset, 0, text.length());
        int from = Math.min(start, cursor);
        int to = Math.max(start, cursor);
        if (from != to) {
            text = text.substring(0, from) + text.substring(to);
            cursor = from;
            onChanged();
        }
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!field_22764 || !method_25370() || !editable || !input.method_74227()) {
            return false;
        }
        write(input.method_74226());
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!field_22764 || !method_25370() || !editable) {
            return false;
        }
        // Only Backspace, Delete, Left, Right, Home and End are handled, each moving or erasing
        // one character; the real field also has Shift selection, Ctrl word jumps and clipboard
        // shortcuts.
        switch (input.comp_4795()) {
            case 259 -> erase(-1);
            case 261 -> erase(1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        cursor = textRenderer.method_27523(text, (int) Math.floor(click.comp_4798()) - method_46426() - 4).length();
    }

    /**
     * Draws a plain black box with no border texture, cursor or selection highlight, all of which
     * the real field draws.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_27535(textRenderer, placeholder, x + 4, textY, 0xFF707070);
        } else {
            // The whole text is formatted from index 0 and drawn without horizontal scrolling,
            // where the real field formats and draws only the visible part, starting from its
            // first shown character.
            class_5481 shown = formatter != null ? formatter.apply(text, 0) : class_2561.method_43470(text).method_30937();
            context.method_35720(textRenderer, shown, x + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070);
        }
    }
}
