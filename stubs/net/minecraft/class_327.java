// Stand-in for Minecraft's class_327 (TextRenderer): a fixed-width font, 6 px per character and 9 px per line; wraps text for real.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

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
        List<class_5481> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (method_1727(rest) > maxWidth) {
                int cut = method_27523(rest, maxWidth).length();
                if (rest.charAt(cut) != ' ') {
                    int space = rest.lastIndexOf(' ', cut);
                    cut = space > 0 ? space : cut;
                }
                cut = Math.max(1, cut);
                lines.add(class_2561.method_43470(rest.substring(0, cut)).method_30937());
                rest = rest.substring(cut < rest.length() && rest.charAt(cut) == ' ' ? cut + 1 : cut);
            }
            lines.add(class_2561.method_43470(rest).method_30937());
        }
        return lines;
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
