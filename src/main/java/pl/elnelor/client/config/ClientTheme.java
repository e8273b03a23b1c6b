/*
 * Enumerates the client UI themes, each carrying a translation key, with next() cycling between
 * them.
 */
package pl.elnelor.client.config;

public enum ClientTheme {
    DARK("elnelor.theme.dark"),
    BRIGHT("elnelor.theme.bright");

    private final String translationKey;

    ClientTheme(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * With two constants, next alternates DARK and BRIGHT.
     */
    public ClientTheme next() {
        ClientTheme[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
