// Stand-in for Minecraft's class_2522 (StringNbtReader): reads the SNBT that class_2520 writes (compounds, quoted or bare strings, ints).
package net.minecraft;

import com.mojang.serialization.DynamicOps;

public class class_2522<T> {
    private String text;
    private int pos;

    private class_2522() {
    }

    // Only NbtOps is used, so T is class_2520.
    public static <T> class_2522<T> method_68662(DynamicOps<T> ops) {
        return new class_2522<>();
    }

    @SuppressWarnings("unchecked")
    public T method_67313(String snbt) {
        text = snbt;
        pos = 0;
        class_2520 value = readValue();
        skipWhitespace();
        if (pos != text.length()) throw error("Trailing data");
        return (T) value;
    }

    private class_2520 readValue() {
        skipWhitespace();
        if (pos >= text.length()) throw error("Expected value");
        char c = text.charAt(pos);
        // There is no case for '[' in this stub, so lists and arrays fail in readBare, whereas
        // Minecraft reads them.
        if (c == '{') return readCompound();
        if (c == '"' || c == '\'') return new class_2520.Str(readQuoted());
        // A bare token that is not an int stays a string in this stub, so 1b, 2.5f or true come
        // back as strings, while Minecraft reads them as number tags.
        String token = readBare();
        try {
            return new class_2520.Int(Integer.parseInt(token));
        } catch (NumberFormatException notAnInt) {
            return new class_2520.Str(token);
        }
    }

    private class_2520.Compound readCompound() {
        class_2520.Compound compound = new class_2520.Compound();
        pos++;
        skipWhitespace();
        if (peek() == '}') {
            pos++;
            return compound;
        }
        while (true) {
            skipWhitespace();
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readBare();
            skipWhitespace();
            expect(':');
            compound.entries().put(key, readValue());
            skipWhitespace();
            if (peek() == ',') {
                pos++;
            } else {
                expect('}');
                return compound;
            }
        }
    }

    private String readQuoted() {
        char quote = text.charAt(pos++);
        StringBuilder builder = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return builder.toString();
            if (c == '\\' && pos < text.length()) c = text.charAt(pos++);
            builder.append(c);
        }
        throw error("Unterminated string");
    }

    private String readBare() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "._+-".indexOf(text.charAt(pos)) >= 0)) pos++;
        if (start == pos) throw error("Expected key or value");
        return text.substring(start, pos);
    }

    private char peek() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void expect(char c) {
        if (peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + text);
    }
}
