/*
 * Names the available translation engines and gives each a translation key, returned by
 * translationKey().
 */
package pl.elnelor.client.config;

public enum TranslationEngine {
    MY_MEMORY("elnelor.config.engine.my_memory"),
    OPENAI("elnelor.config.engine.openai"),
    MOCK("elnelor.config.engine.mock"),
    LIBRE_TRANSLATE("elnelor.config.engine.libre_translate");

    private final String translationKey;

    TranslationEngine(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }
}
