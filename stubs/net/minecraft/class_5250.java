// Stand-in for Minecraft's class_5250 (MutableText): a literal or translatable part with a style and appended siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(String literal, String key, Object[] args) {
        this(literal, key, args, new ArrayList<>(), class_2583.field_24360);
    }

    private class_5250(String literal, String key, Object[] args, List<class_2561> siblings, class_2583 style) {
        this.literal = literal;
        this.key = key;
        this.args = args;
        this.siblings = siblings;
        this.style = style;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        return new class_5250(literal, key, args, new ArrayList<>(siblings), style);
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content());
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public class_5481 method_30937() {
        return visitor -> {
            int[] index = {0};
            for (int codePoint : content().codePoints().toArray()) {
                if (!visitor.accept(index[0]++, style, codePoint)) return false;
            }
            for (class_2561 sibling : siblings) {
                if (!sibling.method_30937().accept((i, s, codePoint) -> visitor.accept(index[0]++, s.withParent(style), codePoint))) return false;
            }
            return true;
        };
    }

    private String content() {
        return literal != null ? literal : translate(class_2477.method_10517().get(key));
    }

    // As the game does: %s and %n$s take the arguments, %% is a percent sign; a pattern it cannot fill reads as itself.
    private String translate(String pattern) {
        StringBuilder out = new StringBuilder();
        Matcher matcher = ARG.matcher(pattern);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(pattern, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if (type.equals("%")) {
                out.append('%');
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            // Unlike the game, which fills only %s and treats any other conversion such as %d as a
            // failed pattern that reads as itself, this stub also fills %d.
            if (!(type.equals("s") || type.equals("d")) || index < 0 || index >= args.length) return pattern;
            // A text argument is flattened to its plain string here, so its style is lost; the
            // game keeps it as text, so its styling shows when the result is visited.
            out.append(args[index] instanceof class_2561 text ? text.getString() : String.valueOf(args[index]));
        }
        return out.append(pattern.substring(end)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 text
                && Objects.equals(literal, text.literal)
                && Objects.equals(key, text.key)
                && Arrays.equals(args, text.args)
                && style.equals(text.style)
                && siblings.equals(text.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }
}
