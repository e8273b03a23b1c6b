// Stand-in for Minecraft's class_304 (KeyBinding): a binding the host presses with press(); wasPressed consumes one queued press.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private int timesPressed;

    /**
     * The category is ignored here, unlike the game.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
    }

    public void press() {
        timesPressed++;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1415() {
        return code == -1;
    }

    /**
     * Codes 33-126 show as their character, others as key.keyboard plus the number; the game uses
     * GLFW key names.
     */
    public class_2561 method_16007() {
        if (type != class_3675.class_307.field_1672 && code > 32 && code < 127) {
            return class_2561.method_43470(Character.toString(code));
        }
        return class_2561.method_43471("key.keyboard." + code);
    }

    public String method_1431() {
        return translationKey;
    }

    public record class_11900(class_2960 id) {
        public static final List<class_11900> CATEGORIES = new ArrayList<>();

        public static class_11900 method_74698(class_2960 id) {
            class_11900 category = new class_11900(id);
            CATEGORIES.add(category);
            return category;
        }
    }
}
