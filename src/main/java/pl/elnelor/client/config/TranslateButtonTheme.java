/*
 * Lists the chat translate button styles, each with a fixed width and height.
 */
package pl.elnelor.client.config;

import java.util.Locale;

public enum TranslateButtonTheme {
    CLASSIC(64, 16),
    COMPACT_ICON(28, 14),
    DOUBLE_FRAME(64, 16);

    private final int width;
    private final int height;

    TranslateButtonTheme(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String translationKey() {
        // For example, COMPACT_ICON gives "elnelor.config.button_theme.compact_icon"; Locale.ROOT
        // keeps the lowercasing the same in every locale.
        return "elnelor.config.button_theme." + name().toLowerCase(Locale.ROOT);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
