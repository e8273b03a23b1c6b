// Stand-in for Minecraft's class_2520 (NbtElement): compounds, strings and ints, whose toString is SNBT that class_2522 reads back.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public interface class_2520 {
    // NbtCompound.
    record Compound(Map<String, class_2520> entries) implements class_2520 {
        public Compound() {
            this(new LinkedHashMap<>());
        }

        @Override
        public String toString() {
            return entries.entrySet().stream()
                    .map(entry -> (entry.getKey().matches("[A-Za-z0-9._+-]+") ? entry.getKey() : Str.quote(entry.getKey())) + ":" + entry.getValue())
                    .collect(Collectors.joining(",", "{", "}"));
        }
    }

    // NbtString.
    record Str(String value) implements class_2520 {
        /**
         * Always double quotes here; the game's NbtString may use single quotes instead.
         */
        static String quote(String text) {
            return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
        }

        @Override
        public String toString() { return quote(value); }
    }

    // NbtInt.
    record Int(int value) implements class_2520 {
        @Override
        public String toString() { return Integer.toString(value); }
    }
}
