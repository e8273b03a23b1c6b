/*
 * Builds a settings screen over the BrightnessTranslatorConfig held by the manager singleton, laid
 * out as rows of two columns. Cycling buttons, toggles and the two slider subclasses write their
 * value into the config and call save at once. The two text fields write into the config on each
 * edit and are saved again in method_25419, before the parent screen is handed back. Picking a
 * target language or pressing reset sets reinitializeRequested; method_25393 consumes it by
 * swapping in a new instance, so every label is rebuilt through text() in the current language.
 */
package pl.elnelor.client.config;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

import pl.elnelor.client.gui.GuiRenderUtils;
import pl.elnelor.client.gui.UiTheme;

public final class BrightnessTranslatorConfigScreen extends class_437 {
    private static final int CONTROL_WIDTH = 220;
    private static final int COLUMN_GAP = 8;
    private static final int CONTROL_HEIGHT = 20;
    /**
     * CONTROL_SPACING is CONTROL_HEIGHT plus a 4-pixel gap, so each y += CONTROL_SPACING starts
     * the next row just below the previous one.
     */
    private static final int CONTROL_SPACING = 24;

    /**
     * Passed on to each rebuilt instance in method_25393 and handed back in method_25419, so a
     * rebuild does not lose the screen to return to.
     */
    private final class_437 parent;
    private final BrightnessTranslatorConfigManager configManager = BrightnessTranslatorConfigManager.getInstance();
    /**
     * The text fields are kept as fields so method_25419 can read their final text; the other
     * widgets are not stored.
     */
    private class_342 libreTranslateUrlField;
    private class_342 openAIApiKeyField;
    /**
     * Set by the target-language callback and by the reset button, then read and cleared on the
     * next method_25393 call, so the rebuild happens after the click handler has returned.
     */
    private boolean reinitializeRequested;

    public BrightnessTranslatorConfigScreen(class_437 parent) {
        super(class_2561.method_43471("elnelor.config.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Fetched once and captured by every callback below, so all of them change this same
        // instance before calling save.
        BrightnessTranslatorConfig config = configManager.getConfig();
        // fullWidth leaves 12 pixels at each side of field_22789, capped at 448, and the two
        // columns split it around an 8-pixel gap. Example: field_22789 = 400 gives fullWidth 376,
        // columnWidth 184, left 12 and right 204; at 1000 it gives 448, 220, 276 and 504.
        int fullWidth = Math.min(448, this.field_22789 - 24);
        int columnWidth = (fullWidth - COLUMN_GAP) / 2;
        int left = (this.field_22789 - fullWidth) / 2;
        int right = left + columnWidth + COLUMN_GAP;
        int y = 24;

        // Each cycling control lists every enum constant, starts on the stored value and saves on
        // each change; its labels go through text(), so they follow the configured target
        // language.
        addDescribedChild(class_5676.method_32606((TranslationEngine value) -> text(value.translationKey()), config.getTranslationEngine())
                .method_32624(TranslationEngine.values())
                .method_32617(left, y, columnWidth, CONTROL_HEIGHT, text("elnelor.config.translation_engine"), (button, value) -> {
                    config.setTranslationEngine(value);
                    configManager.save();
                }), "elnelor.config.translation_engine.desc");

        // Option labels are looked up under that option's own language rather than the configured
        // one.
        addDescribedChild(class_5676.method_32606((TargetLanguage value) -> ConfigTranslations.text(value, value.translationKey()), config.getTargetLanguage())
                .method_32624(TargetLanguage.values())
                .method_32617(right, y, columnWidth, CONTROL_HEIGHT, text("elnelor.config.target_language"), (button, value) -> {
                    config.setTargetLanguage(value);
                    configManager.save();
                    // Flags a rebuild because every label on this screen was built with the
                    // previous language.
                    reinitializeRequested = true;
                }), "elnelor.config.target_language.desc");

        y += CONTROL_SPACING;
        addDescribedChild(class_5676.method_32606((OpenAIModel value) -> text(value.translationKey()), config.getOpenAIModel())
                .method_32624(OpenAIModel.values())
                .method_32617(left, y, columnWidth, CONTROL_HEIGHT, text("elnelor.config.openai_model"), (button, value) -> {
                    config.setOpenAIModel(value);
                    configManager.save();
                }), "elnelor.config.openai_model.desc");

        openAIApiKeyField = new class_342(this.field_22793, right, y, columnWidth, CONTROL_HEIGHT, text("elnelor.config.openai_api_key"));
        // Both text fields accept up to 512 characters.
        openAIApiKeyField.method_1880(512);
        openAIApiKeyField.method_47404(text("elnelor.config.openai_api_key"));
        openAIApiKeyField.method_1852(config.getOpenAIApiKey());
        // Mask the key so it is never shown on screen
        openAIApiKeyField.method_73210((string, firstCharacterIndex) -> class_2561.method_43470("*".repeat(string.length())).method_30937());
        // Each edit reaches the config without a save; it is persisted when another control calls
        // save or when method_25419 runs.
        openAIApiKeyField.method_1863(config::setOpenAIApiKey);
        openAIApiKeyField.method_47400(class_7919.method_47407(text("elnelor.config.openai_api_key.desc")));
        method_37063(openAIApiKeyField);

        y += CONTROL_SPACING;
        // The URL field spans fullWidth and takes the whole row.
        libreTranslateUrlField = new class_342(this.field_22793, left, y, fullWidth, CONTROL_HEIGHT, text("elnelor.config.libre_translate_url"));
        libreTranslateUrlField.method_1880(512);
        libreTranslateUrlField.method_47404(text("elnelor.config.libre_translate_url"));
        libreTranslateUrlField.method_1852(config.getLibreTranslateUrl());
        libreTranslateUrlField.method_1863(config::setLibreTranslateUrl);
        libreTranslateUrlField.method_47400(class_7919.method_47407(text("elnelor.config.libre_translate_url.desc")));
        method_37063(libreTranslateUrlField);

        y += CONTROL_SPACING;
        // booleanButton adds the save after the setter, so each toggle persists as soon as it
        // changes.
        addDescribedChild(booleanButton("elnelor.config.enabled", config.isEnabled(), left, y, columnWidth, config::setEnabled), "elnelor.config.enabled.desc");
        addDescribedChild(booleanButton("elnelor.config.show_button", config.isShowTranslateButton(), right, y, columnWidth, config::setShowTranslateButton), "elnelor.config.show_button.desc");

        y += CONTROL_SPACING;
        addDescribedChild(booleanButton("elnelor.config.show_reply_button", config.isShowReplyButton(), left, y, columnWidth, config::setShowReplyButton), "elnelor.config.show_reply_button.desc");

        y += CONTROL_SPACING;
        addDescribedChild(booleanButton("elnelor.config.only_player_messages", config.isOnlyPlayerMessages(), left, y, columnWidth, config::setOnlyPlayerMessages), "elnelor.config.only_player_messages.desc");
        addDescribedChild(booleanButton("elnelor.config.include_sender", config.isIncludeSender(), right, y, columnWidth, config::setIncludeSender), "elnelor.config.include_sender.desc");

        y += CONTROL_SPACING;
        addDescribedChild(booleanButton("elnelor.config.fallback_translation", config.isFallbackTranslation(), left, y, columnWidth, config::setFallbackTranslation), "elnelor.config.fallback_translation.desc");
        // The gap slider gets its start value here, while TimeoutSlider reads its own from the
        // config.
        addDescribedChild(new ButtonGapSlider(right, y, columnWidth, config.getButtonGap(), config, configManager), "elnelor.config.button_gap.desc");

        y += CONTROL_SPACING;
        addDescribedChild(booleanButton("elnelor.config.cache", config.isCacheEnabled(), left, y, columnWidth, config::setCacheEnabled), "elnelor.config.cache.desc");
        addDescribedChild(new TimeoutSlider(right, y, columnWidth, config, configManager), "elnelor.config.timeout.desc");

        y += CONTROL_SPACING;
        addDescribedChild(class_5676.method_32606((TranslationColor value) -> text(value.translationKey()), config.getTranslationColor())
                .method_32624(TranslationColor.values())
                .method_32617(left, y, columnWidth, CONTROL_HEIGHT, text("elnelor.config.translation_color"), (button, value) -> {
                    config.setTranslationColor(value);
                    configManager.save();
                }), "elnelor.config.translation_color.desc");

        addDescribedChild(class_5676.method_32606((TranslateButtonTheme value) -> text(value.translationKey()), config.getButtonTheme())
                .method_32624(TranslateButtonTheme.values())
                .method_32617(right, y, columnWidth, CONTROL_HEIGHT, text("elnelor.config.button_theme"), (button, value) -> {
                    config.setButtonTheme(value);
                    configManager.save();
                }), "elnelor.config.button_theme.desc");

        // The two bottom buttons sit 28 pixels above field_22790: each is 100 wide, 8 apart and
        // centred. With field_22789 = 400 they start at x 96 and 204.
        int bottomY = this.field_22790 - 28;
        method_37063(class_4185.method_46430(text("elnelor.config.reset"), button -> {
            // The widgets still show the old values after reset(), so a rebuild is requested to
            // reload them.
            configManager.reset();
            reinitializeRequested = true;
        }).method_46434(this.field_22789 / 2 - 104, bottomY, 100, CONTROL_HEIGHT).method_46431());

        // Done goes through method_25419, so the text fields are committed and saved on this path
        // as well.
        method_37063(class_4185.method_46430(text("elnelor.config.done"), button -> method_25419())
                .method_46434(this.field_22789 / 2 + 4, bottomY, 100, CONTROL_HEIGHT).method_46431());
    }

    /**
     * Creates an on/off cycling button with translated on and off labels. Its callback passes the
     * new value to update and then saves, so callers supply only the setter.
     */
    private class_5676<Boolean> booleanButton(String translationKey, boolean initialValue, int x, int y, int width, Consumer<Boolean> update) {
        return class_5676.method_32607(text("elnelor.config.value.on"), text("elnelor.config.value.off"), initialValue)
                .method_32617(x, y, width, CONTROL_HEIGHT, text(translationKey), (button, value) -> {
                    update.accept(value);
                    configManager.save();
                });
    }

    /**
     * Attaches the tooltip from descriptionKey, then registers the widget and returns what
     * method_37063 returns.
     */
    private <T extends class_339> T addDescribedChild(T widget, String descriptionKey) {
        widget.method_47400(class_7919.method_47407(text(descriptionKey)));
        return method_37063(widget);
    }

    /**
     * Keys are resolved against the target language at call time; labels already built keep their
     * text, which is why a language change needs a new screen instance.
     */
    private class_2561 text(String key, Object... args) {
        return ConfigTranslations.text(configManager.getConfig().getTargetLanguage(), key, args);
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Clearing the flag before the swap keeps a later call on this instance from building a
        // second screen.
        if (reinitializeRequested) {
            reinitializeRequested = false;
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new BrightnessTranslatorConfigScreen(parent));
            }
        }
    }

    @Override
    public void method_25419() {
        if (openAIApiKeyField != null) {
            configManager.getConfig().setOpenAIApiKey(openAIApiKeyField.method_1882());
        }
        if (libreTranslateUrlField != null) {
            configManager.getConfig().setLibreTranslateUrl(libreTranslateUrlField.method_1882());
        }
        configManager.save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing order matters: overlay, then the panel and its outline, then super draws the
        // widgets, then renderModernWidgets paints over them, and the title comes last so nothing
        // covers it.
        UiTheme theme = UiTheme.current();
        context.method_25294(0, 0, this.field_22789, this.field_22790, theme.overlay());
        int panelWidth = Math.min(488, this.field_22789 - 12);
        int panelHeight = Math.min(330, this.field_22790 - 12);
        int panelX = (this.field_22789 - panelWidth) / 2;
        // Math.max keeps the panel at least 6 pixels from the top. Example: field_22790 = 240
        // gives panelHeight 228 and panelY 6; at 400 it gives 330 and 35.
        int panelY = Math.max(6, (this.field_22790 - panelHeight) / 2);
        GuiRenderUtils.fillRoundedPanel(context, panelX, panelY, panelWidth, panelHeight, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, panelX, panelY, panelWidth, panelHeight, GuiRenderUtils.RADIUS_LARGE, theme.border());
        super.method_25394(context, mouseX, mouseY, delta);
        renderModernWidgets(context, theme);
        context.method_27534(this.field_22793, text("elnelor.config.title"), this.field_22789 / 2, 16, theme.text());
    }

    /**
     * Repaints over each class_339 child after the default draw and skips any other child. Text
     * fields get only an outline, accent-coloured when method_25370 is true. The two slider types
     * go to drawModernSlider with their progress. Any other widget is redrawn by
     * GuiRenderUtils.drawButton from its message and method_49606 state. The slider checks come
     * before that last case, so sliders never get a button face.
     */
    private void renderModernWidgets(class_332 context, UiTheme theme) {
        for (class_364 child : this.method_25396()) {
            if (!(child instanceof class_339 widget)) {
                continue;
            }
            if (widget instanceof class_342 textField) {
                GuiRenderUtils.outlineRoundedRect(context, widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364(),
                        GuiRenderUtils.RADIUS_SMALL, textField.method_25370() ? theme.accent() : theme.border());
                continue;
            }
            if (widget instanceof ButtonGapSlider slider) {
                drawModernSlider(context, theme, widget, slider.progress());
                continue;
            }
            if (widget instanceof TimeoutSlider slider) {
                drawModernSlider(context, theme, widget, slider.progress());
                continue;
            }
            GuiRenderUtils.drawButton(context, this.field_22793, widget.method_25369(), widget.method_46426(), widget.method_46427(),
                    widget.method_25368(), widget.method_25364(), theme, widget.method_49606(), false);
        }
    }

    /**
     * Fills a card and outlines it, with the border colour switched by method_49606. Then it draws
     * a track inset 10 pixels on each side and 6 pixels above the bottom edge, and centres the
     * message 3 pixels below the top. At width 220 the track is 200 long.
     */
    private void drawModernSlider(class_332 context, UiTheme theme, class_339 widget, float progress) {
        GuiRenderUtils.fillRoundedRect(context, widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364(),
                GuiRenderUtils.RADIUS_MEDIUM, theme.card());
        GuiRenderUtils.outlineRoundedRect(context, widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364(),
                GuiRenderUtils.RADIUS_MEDIUM, widget.method_49606() ? theme.borderHover() : theme.border());
        int trackX = widget.method_46426() + 10;
        int trackY = widget.method_46427() + widget.method_25364() - 6;
        GuiRenderUtils.drawSlider(context, trackX, trackY, widget.method_25368() - 20, progress, theme,
                widget.method_49606());
        context.method_27534(this.field_22793, widget.method_25369(),
                widget.method_46426() + widget.method_25368() / 2, widget.method_46427() + 3, theme.text());
    }

    /**
     * Maps field_22753 from 0..1 onto a gap of 0..MAX_GAP. The constructor clamps the stored gap
     * first, so a value out of range starts at an end. Example: initialGap 8 starts at 0.25, and
     * 0.25 * 32 rounds back to 8; initialGap 40 is clamped to 32 and starts at 1.0.
     */
    private static final class ButtonGapSlider extends class_357 {
        private static final int MAX_GAP = 32;
        private final BrightnessTranslatorConfig config;
        private final BrightnessTranslatorConfigManager configManager;

        private ButtonGapSlider(int x, int y, int width, int initialGap, BrightnessTranslatorConfig config, BrightnessTranslatorConfigManager configManager) {
            super(x, y, width, CONTROL_HEIGHT, class_2561.method_43473(), Math.clamp(initialGap, 0, MAX_GAP) / (double) MAX_GAP);
            this.config = config;
            this.configManager = configManager;
            // The super constructor received empty text, so the label is set here to show the
            // starting gap before any drag.
            method_25346();
        }

        @Override
        protected void method_25346() {
            method_25355(ConfigTranslations.text(config.getTargetLanguage(), "elnelor.config.button_gap_value", currentGap()));
        }

        @Override
        protected void method_25344() {
            // Each applied value is written and saved immediately.
            config.setButtonGap(currentGap());
            configManager.save();
        }

        private int currentGap() {
            // Rounds to the nearest pixel; for example 0.3 * 32 = 9.6 gives 10.
            return (int) Math.round(this.field_22753 * MAX_GAP);
        }

        private float progress() {
            // Narrowed to float for GuiRenderUtils.drawSlider.
            return (float) this.field_22753;
        }
    }

    /**
     * Maps field_22753 from 0..1 linearly onto MIN_TIMEOUT..MAX_TIMEOUT milliseconds. A stored
     * 6500 starts at (6500 - 3000) / 7000 = 0.5, and 0.5 maps back to 3000 + 3500 = 6500.
     */
    private static final class TimeoutSlider extends class_357 {
        private static final int MIN_TIMEOUT = 3000;
        private static final int MAX_TIMEOUT = 10000;
        private final BrightnessTranslatorConfig config;
        private final BrightnessTranslatorConfigManager configManager;

        private TimeoutSlider(int x, int y, int width, BrightnessTranslatorConfig config, BrightnessTranslatorConfigManager configManager) {
            super(x, y, width, CONTROL_HEIGHT, class_2561.method_43473(), (config.getTimeoutMs() - MIN_TIMEOUT) / (double) (MAX_TIMEOUT - MIN_TIMEOUT));
            this.config = config;
            this.configManager = configManager;
            // Sets the label to the starting timeout, because the super constructor received empty
            // text.
            method_25346();
        }

        @Override
        protected void method_25346() {
            method_25355(ConfigTranslations.text(config.getTargetLanguage(), "elnelor.config.timeout_value", currentTimeout()));
        }

        @Override
        protected void method_25344() {
            // Each applied value is written and saved immediately.
            config.setTimeoutMs(currentTimeout());
            configManager.save();
        }

        private int currentTimeout() {
            // Example: 0.123 * 7000 = 861, which gives a timeout of 3861.
            return MIN_TIMEOUT + (int) Math.round(this.field_22753 * (MAX_TIMEOUT - MIN_TIMEOUT));
        }

        private float progress() {
            // Narrowed to float for GuiRenderUtils.drawSlider.
            return (float) this.field_22753;
        }
    }
}
