/*
 * Lists the supported target languages. Each one carries four strings: a short code, a regional
 * code for MyMemory, a lowercase underscore resource code and a translation key. fromCode turns a
 * stored short code back into a constant.
 */
package pl.elnelor.client.config;

public enum TargetLanguage {
    POLISH("pl", "pl-PL", "pl_pl", "elnelor.config.language.polish"),
    /**
     * The codes differ per field here: MyMemory gets "en-GB" while the resource code is "en_us".
     */
    ENGLISH("en", "en-GB", "en_us", "elnelor.config.language.english"),
    GERMAN("de", "de-DE", "de_de", "elnelor.config.language.german"),
    SPANISH("es", "es-ES", "es_es", "elnelor.config.language.spanish"),
    FRENCH("fr", "fr-FR", "fr_fr", "elnelor.config.language.french"),
    UKRAINIAN("uk", "uk-UA", "uk_ua", "elnelor.config.language.ukrainian");

    private final String code;
    private final String myMemoryCode;
    private final String resourceCode;
    private final String translationKey;

    TargetLanguage(String code, String myMemoryCode, String resourceCode, String translationKey) {
        this.code = code;
        this.myMemoryCode = myMemoryCode;
        this.resourceCode = resourceCode;
        this.translationKey = translationKey;
    }

    public String code() {
        return code;
    }

    public String myMemoryCode() {
        return myMemoryCode;
    }

    public String resourceCode() {
        return resourceCode;
    }

    /**
     * Compares only the short code, ignoring case, so "DE" yields GERMAN. Any code that matches no
     * constant, such as "it" or null (equalsIgnoreCase returns false for null), falls through to
     * POLISH.
     */
    public static TargetLanguage fromCode(String code) {
        for (TargetLanguage language : values()) {
            if (language.code.equalsIgnoreCase(code)) {
                return language;
            }
        }

        return POLISH;
    }

    public String translationKey() {
        return translationKey;
    }
}
