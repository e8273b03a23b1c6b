/*
 * Offers four choosable colours for translated text. Each constant binds one class_124 constant to
 * a translation key, and both are exposed through accessors.
 */
package pl.elnelor.client.config;

import net.minecraft.class_124;

public enum TranslationColor {
    AQUA(class_124.field_1075, "elnelor.config.color.aqua"),
    BLUE(class_124.field_1078, "elnelor.config.color.blue"),
    DARK_AQUA(class_124.field_1062, "elnelor.config.color.dark_aqua"),
    GREEN(class_124.field_1060, "elnelor.config.color.green");

    /**
     * Fixed per constant at construction and returned unchanged by formatting().
     */
    private final class_124 formatting;
    private final String translationKey;

    TranslationColor(class_124 formatting, String translationKey) {
        this.formatting = formatting;
        this.translationKey = translationKey;
    }

    public class_124 formatting() {
        return formatting;
    }

    public String translationKey() {
        return translationKey;
    }
}
