/*
 * Handles paste for text fields: isPaste spots V with Control or Super held. append fetches text
 * from client.field_1774.method_1460(), strips control characters and fits the result into the
 * room left before a length limit.
 */
package pl.elnelor.client.gui;

import net.minecraft.class_11908;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public final class ClipboardText {

    private ClipboardText() {
    }

    public static boolean isPaste(class_11908 input) {
        int pasteModifier = GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER;
        return input.comp_4795() == GLFW.GLFW_KEY_V && (input.comp_4797() & pasteModifier) != 0;
    }

    public static String append(class_310 client, String current, int maximumLength) {
        // Nothing is fetched once the text is at or past the limit; current must not be null.
        if (client == null || maximumLength <= current.length()) {
            return current;
        }

        String clipboard = sanitize(client.field_1774.method_1460());
        int available = maximumLength - current.length();
        if (clipboard.length() > available) {
            int end = available;
            // Keeps a surrogate pair whole: with 3 chars free and clipboard "ab" plus an emoji,
            // the third char is a high surrogate, so only "ab" is kept.
            if (end > 0 && Character.isHighSurrogate(clipboard.charAt(end - 1))) {
                end--;
            }
            clipboard = clipboard.substring(0, end);
        }
        return current + clipboard;
    }

    private static String sanitize(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        StringBuilder sanitized = new StringBuilder(value.length());
        boolean previousWasSpace = false;
        for (int index = 0; index < value.length(); ) {
            int codePoint = value.codePointAt(index);
            index += Character.charCount(codePoint);
            // Line breaks and tabs become one space, and none is added after existing whitespace,
            // so "a \r\nb" becomes "a b"; other control characters are dropped without touching
            // the flag.
            if (codePoint == '\r' || codePoint == '\n' || codePoint == '\t') {
                if (!previousWasSpace) {
                    sanitized.append(' ');
                    previousWasSpace = true;
                }
            } else if (!Character.isISOControl(codePoint)) {
                sanitized.appendCodePoint(codePoint);
                previousWasSpace = Character.isWhitespace(codePoint);
            }
        }
        return sanitized.toString();
    }
}
