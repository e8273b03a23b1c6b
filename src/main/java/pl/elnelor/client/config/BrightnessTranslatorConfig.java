/*
 * Holds chat translator settings as plain fields with defaults, read and written through accessors
 * that keep values usable. Setters clamp numbers, replace a null enum with its default, and trim
 * or default strings. Several getters repeat the same checks, so a field filled without its
 * setter, for example by deserialization, still yields a value in range.
 */
package pl.elnelor.client.config;

/** Serializable configuration for the chat translator feature. */
public final class BrightnessTranslatorConfig {
    /**
     * Used both as the field's initial value and whenever the stored URL is null or blank.
     */
    private static final String DEFAULT_LIBRE_TRANSLATE_URL = "http://localhost:5000/translate";

    private boolean enabled = true;
    private boolean showTranslateButton = true;
    private boolean showReplyButton = true;
    private boolean onlyPlayerMessages = true;
    private boolean includeSender = true;
    private boolean fallbackTranslation = true;
    private boolean cacheEnabled = true;
    /**
     * The default of 5000 ms lies inside the 3000 to 10000 range that both accessors enforce.
     */
    private int timeoutMs = 5000;
    /**
     * Limited to 0..32 only when set through setButtonGap; the getter returns the stored value as
     * is.
     */
    private int buttonGap = 6;
    private TranslateButtonTheme buttonTheme = TranslateButtonTheme.CLASSIC;
    private TargetLanguage targetLanguage = TargetLanguage.POLISH;
    private TranslationColor translationColor = TranslationColor.AQUA;
    private TranslationEngine translationEngine = TranslationEngine.MY_MEMORY;
    private OpenAIModel openAIModel = OpenAIModel.GPT_5_4_NANO;
    /**
     * Starts as an empty string; the accessors turn null into an empty string and trim anything
     * else.
     */
    private transient String openAIApiKey = "";
    private String libreTranslateUrl = DEFAULT_LIBRE_TRANSLATE_URL;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isShowTranslateButton() {
        return showTranslateButton;
    }

    public void setShowTranslateButton(boolean showTranslateButton) {
        this.showTranslateButton = showTranslateButton;
    }

    public boolean isShowReplyButton() {
        return showReplyButton;
    }

    public void setShowReplyButton(boolean showReplyButton) {
        this.showReplyButton = showReplyButton;
    }

    public boolean isOnlyPlayerMessages() {
        return onlyPlayerMessages;
    }

    public void setOnlyPlayerMessages(boolean onlyPlayerMessages) {
        this.onlyPlayerMessages = onlyPlayerMessages;
    }

    public boolean isIncludeSender() {
        return includeSender;
    }

    public void setIncludeSender(boolean includeSender) {
        this.includeSender = includeSender;
    }

    public boolean isFallbackTranslation() {
        return fallbackTranslation;
    }

    public void setFallbackTranslation(boolean fallbackTranslation) {
        this.fallbackTranslation = fallbackTranslation;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public int getTimeoutMs() {
        // Clamps again on read, so a stored 20000 comes back as 10000 and a stored 100 as 3000.
        return Math.clamp(timeoutMs, 3000, 10000);
    }

    public void setTimeoutMs(int timeoutMs) {
        // A value outside 3000..10000 is moved to the nearest bound, e.g. 1000 becomes 3000.
        this.timeoutMs = Math.clamp(timeoutMs, 3000, 10000);
    }

    public int getButtonGap() {
        return buttonGap;
    }

    public void setButtonGap(int buttonGap) {
        // Example: 40 is stored as 32 and -5 as 0.
        this.buttonGap = Math.clamp(buttonGap, 0, 32);
    }

    public TranslateButtonTheme getButtonTheme() {
        // Null falls back to CLASSIC; the enum accessors below follow the same pattern, each with
        // its own default.
        return buttonTheme == null ? TranslateButtonTheme.CLASSIC : buttonTheme;
    }

    public void setButtonTheme(TranslateButtonTheme buttonTheme) {
        this.buttonTheme = buttonTheme == null ? TranslateButtonTheme.CLASSIC : buttonTheme;
    }

    public TargetLanguage getTargetLanguage() {
        return targetLanguage == null ? TargetLanguage.POLISH : targetLanguage;
    }

    public void setTargetLanguage(TargetLanguage targetLanguage) {
        this.targetLanguage = targetLanguage == null ? TargetLanguage.POLISH : targetLanguage;
    }

    public TranslationColor getTranslationColor() {
        return translationColor == null ? TranslationColor.AQUA : translationColor;
    }

    public void setTranslationColor(TranslationColor translationColor) {
        this.translationColor = translationColor == null ? TranslationColor.AQUA : translationColor;
    }

    public TranslationEngine getTranslationEngine() {
        return translationEngine == null ? TranslationEngine.MY_MEMORY : translationEngine;
    }

    public void setTranslationEngine(TranslationEngine translationEngine) {
        this.translationEngine = translationEngine == null ? TranslationEngine.MY_MEMORY : translationEngine;
    }

    public OpenAIModel getOpenAIModel() {
        return openAIModel == null ? OpenAIModel.GPT_5_4_NANO : openAIModel;
    }

    public void setOpenAIModel(OpenAIModel openAIModel) {
        this.openAIModel = openAIModel == null ? OpenAIModel.GPT_5_4_NANO : openAIModel;
    }

    /** The API key is transient and is not serialized with the rest of this config. */
    public String getOpenAIApiKey() {
        // Trims on both read and write, so spaces around a pasted key are dropped; null reads as
        // an empty string.
        return openAIApiKey == null ? "" : openAIApiKey.trim();
    }

    public void setOpenAIApiKey(String openAIApiKey) {
        this.openAIApiKey = openAIApiKey == null ? "" : openAIApiKey.trim();
    }

    public String getLibreTranslateUrl() {
        // A null or whitespace-only URL falls back to the default; any other value is returned
        // trimmed.
        return libreTranslateUrl == null || libreTranslateUrl.isBlank()
                ? DEFAULT_LIBRE_TRANSLATE_URL
                : libreTranslateUrl.trim();
    }

    public void setLibreTranslateUrl(String libreTranslateUrl) {
        // Storing the default instead of a blank value means a cleared setting is kept as the
        // default URL.
        this.libreTranslateUrl = libreTranslateUrl == null || libreTranslateUrl.isBlank()
                ? DEFAULT_LIBRE_TRANSLATE_URL
                : libreTranslateUrl.trim();
    }
}
