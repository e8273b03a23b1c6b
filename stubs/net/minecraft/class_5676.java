// Stand-in for Minecraft's class_5676 (CyclingButtonWidget): each press moves to the next value, updates the message and calls back.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_4264 {
    public interface class_5679<T> {
        void onValueChange(class_5676<T> button, T value);
    }

    private final class_2561 optionText;
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_5679<T> callback;
    private int index;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 optionText, List<T> values,
            Function<T, class_2561> valueToText, T value, class_5679<T> callback) {
        super(x, y, width, height, optionText);
        this.optionText = optionText;
        this.values = values;
        this.valueToText = valueToText;
        this.callback = callback;
        this.index = values.indexOf(value);
        this.value = value;
        method_25355(composeText(value));
    }

    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueToText, T initialValue) {
        return new class_5677<>(valueToText, initialValue);
    }

    public static class_5677<Boolean> method_32607(class_2561 on, class_2561 off, boolean initialValue) {
        return new class_5677<Boolean>(value -> value ? on : off, initialValue).method_32624(true, false);
    }

    private class_2561 composeText(T value) {
        // Joins plain strings with a colon, which drops styling, where the real button builds its
        // label from a translatable option-value text.
        return class_2561.method_43470(optionText.getString() + ": " + valueToText.apply(value).getString());
    }

    @Override
    public void method_25306() {
        // Always steps forward, while the real button steps backward when Shift is held.
        index = (index + 1) % values.size();
        value = values.get(index);
        method_25355(composeText(value));
        callback.onValueChange(this, value);
    }

    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private final T initialValue;
        private List<T> values = List.of();

        public class_5677(Function<T, class_2561> valueToText, T initialValue) {
            this.valueToText = valueToText;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final class_5677<T> method_32624(T... values) {
            this.values = List.of(values);
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText,
                class_5679<T> callback) {
            return new class_5676<>(x, y, width, height, optionText, values, valueToText, initialValue, callback);
        }
    }
}
