// Stand-in for Minecraft's class_327 (TextRenderer): a fixed-width font, 6 px per character and 9 px per line; wraps text for real.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    /**
     * In this stub, section-sign formatting codes count as characters and bold adds nothing,
     * whereas Minecraft leaves the codes out of the width and adds a pixel per bold glyph.
     */
    public int method_1727(String text) {
        return 6 * text.codePointCount(0, text.length());
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_1727(string(text));
    }

    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (method_1727(text.substring(0, next)) > maxWidth) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }

    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        // Each char keeps the style it has in the text, as the game's wrapping does
        String full = text.getString();
        class_2583[] styles = new class_2583[full.length()];
        java.util.Arrays.fill(styles, class_2583.field_24360);
        if (text instanceof class_2561 styled) {
            int[] at = {0};
            styled.method_30937().accept((index, style, codePoint) -> {
                for (int i = 0; i < Character.charCount(codePoint) && at[0] < styles.length; i++) {
                    styles[at[0]++] = style;
                }
                return true;
            });
        }
        List<class_5481> lines = new ArrayList<>();
        int from = 0;
        for (String rest : full.split("\n", -1)) {
            int next = from + rest.length() + 1;
            while (method_1727(rest) > maxWidth) {
                int cut = method_27523(rest, maxWidth).length();
                if (rest.charAt(cut) != ' ') {
                    int space = rest.lastIndexOf(' ', cut);
                    cut = space > 0 ? space : cut;
                }
                cut = Math.max(1, cut);
                lines.add(styled(full, styles, from, from + cut));
                int skip = cut < rest.length() && rest.charAt(cut) == ' ' ? cut + 1 : cut;
                rest = rest.substring(skip);
                from += skip;
            }
            lines.add(styled(full, styles, from, from + rest.length()));
            from = next;
        }
        return lines;
    }

    private static class_5481 styled(String full, class_2583[] styles, int from, int to) {
        return visitor -> {
            int index = 0;
            for (int i = from; i < to; i += Character.charCount(full.codePointAt(i))) {
                if (!visitor.accept(index++, styles[i], full.codePointAt(i))) {
                    return false;
                }
            }
            return true;
        };
    }

    static String string(class_5481 text) {
        StringBuilder builder = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
