/*
 * Enumerates the selectable OpenAI models. Each constant pairs the model id string with a
 * reasoning-effort value and a translation key, all read back through plain accessors.
 */
package pl.elnelor.client.config;

public enum OpenAIModel {
    GPT_5_4_NANO("gpt-5.4-nano", "none", "elnelor.config.openai_model.gpt_5_4_nano"),
    GPT_5_4_MINI("gpt-5.4-mini", "none", "elnelor.config.openai_model.gpt_5_4_mini"),
    /**
     * Unlike the other constants, this model carries "minimal" as its reasoning effort instead of
     * "none".
     */
    GPT_5_MINI("gpt-5-mini", "minimal", "elnelor.config.openai_model.gpt_5_mini"),
    GPT_5_4("gpt-5.4", "none", "elnelor.config.openai_model.gpt_5_4"),
    GPT_5_5("gpt-5.5", "none", "elnelor.config.openai_model.gpt_5_5");

    private final String modelId;
    private final String reasoningEffort;
    private final String translationKey;

    OpenAIModel(String modelId, String reasoningEffort, String translationKey) {
        this.modelId = modelId;
        this.reasoningEffort = reasoningEffort;
        this.translationKey = translationKey;
    }

    public String modelId() {
        return modelId;
    }

    public String reasoningEffort() {
        return reasoningEffort;
    }

    public String translationKey() {
        return translationKey;
    }
}
