/*
 * A screen for writing a chat line that is translated before it is sent, in one of two modes. In
 * reply mode it shows the original message, starts a background translation of it, and translates
 * the reply into the language opposite the configured one. In new-message mode the user picks the
 * output language with a cycle button. The translate button strips parenthesised instructions from
 * the input, detects the source language and calls translateReply asynchronously; results are
 * applied on field_22787's executor. On success it opens class_408 with the translated text as a
 * draft; on failure it unlocks the controls and shows a red status.
 */
package pl.elnelor.client.chat;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

import pl.elnelor.client.config.BrightnessTranslatorConfig;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.config.ConfigTranslations;
import pl.elnelor.client.config.TargetLanguage;
import pl.elnelor.client.gui.GuiRenderUtils;
import pl.elnelor.client.gui.UiTheme;
import pl.elnelor.client.translation.MessageLanguageDetector;
import pl.elnelor.client.translation.TranslationResult;
import pl.elnelor.client.translation.TranslationService;

/** Allows either a contextual reply or a stand-alone chat message. */
public final class ReplyComposeScreen extends class_437 {
    /**
     * Matches each parenthesised span that has no parentheses inside it, so "hi (be formal) there"
     * yields "be formal"; with nesting such as "a (b (c) d)" only "(c)" matches.
     */
    private static final Pattern TRANSLATOR_INSTRUCTION = Pattern.compile("\\(([^()]*)\\)");
    private static final int CONTROL_HEIGHT = 20;

    /**
     * Present only through the public constructor and empty through newMessage; it chooses the
     * layout offsets, the title and input keys, and the target-language rule.
     */
    private final Optional<ChatMessageInfo> originalMessage;
    private final TranslationService translationService;
    private class_342 replyField;
    private class_4185 translateButton;
    private class_2561 status = class_2561.method_43473();
    private class_2561 messageTranslation = class_2561.method_43473();
    /**
     * Read only in new-message mode, where the cycle button callback updates it.
     */
    private TargetLanguage outputLanguage = TargetLanguage.ENGLISH;
    /**
     * Blocks a second reply request while one is pending; only the failure path clears it, because
     * success replaces the screen.
     */
    private boolean translating;

    public ReplyComposeScreen(ChatMessageInfo originalMessage, TranslationService translationService) {
        super(class_2561.method_43470("Bright Client"));
        this.originalMessage = Optional.of(originalMessage);
        this.translationService = translationService;
    }

    private ReplyComposeScreen(TranslationService translationService) {
        super(class_2561.method_43470("Bright Client"));
        this.originalMessage = Optional.empty();
        this.translationService = translationService;
    }

    public static ReplyComposeScreen newMessage(TranslationService translationService) {
        return new ReplyComposeScreen(translationService);
    }

    @Override
    protected void method_25426() {
        // The width is capped at 420 but keeps 16px free on each side on narrow screens, e.g. a
        // width of 300 gives 268 with left at 16.
        int panelWidth = Math.min(420, field_22789 - 32);
        int left = (field_22789 - panelWidth) / 2;
        int top = panelTop();
        // In new-message mode the input sits 10px lower, leaving room for the language button at
        // top + 32.
        int inputY = top + (originalMessage.isPresent() ? 50 : 60);
        if (originalMessage.isEmpty()) {
            method_37063(class_5676
                    .method_32606(language -> text(language.translationKey()), outputLanguage)
                    .method_32624(TargetLanguage.values())
                    .method_32617(left, top + 32, panelWidth, CONTROL_HEIGHT, text("elnelor.compose.output_language"),
                            (button, language) -> this.outputLanguage = language));
        }

        this.replyField = new class_342(this.field_22793, left, inputY, panelWidth, CONTROL_HEIGHT,
                text(inputKey()));
        // Limits the input to 256 characters.
        this.replyField.method_1880(256);
        this.replyField.method_47404(text(inputKey()));
        method_37063(this.replyField);

        this.translateButton = class_4185.method_46430(text("elnelor.reply.translate"), button -> translateReply())
                .method_46434(left, inputY + 28, panelWidth / 2 - 4, CONTROL_HEIGHT)
                .method_46431();
        method_37063(this.translateButton);
        method_37063(class_4185.method_46430(text("elnelor.reply.cancel"), button -> returnToChat(""))
                .method_46434(left + panelWidth / 2 + 4, inputY + 28, panelWidth / 2 - 4, CONTROL_HEIGHT)
                .method_46431());

        method_48265(this.replyField);
        // The preview request starts only after the widgets exist, so the placeholder it sets is
        // drawn straight away.
        originalMessage.ifPresent(this::translateOriginalMessage);
    }

    private void translateOriginalMessage(ChatMessageInfo message) {
        messageTranslation = text("elnelor.reply.preview_translating");
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        translationService.translate(message, config.getTargetLanguage().code())
                .whenComplete((result, throwable) -> {
                    // If field_22787 is null when the future completes, the result is dropped.
                    if (field_22787 == null) {
                        return;
                    }
                    // Hands the write of messageTranslation to field_22787's executor instead of
                    // doing it on whatever thread completed the future.
                    field_22787.execute(() -> {
                        // A blank translation is treated as a failure, the same as an exception or
                        // a null result.
                        if (throwable != null || result == null || result.translatedText().isBlank()) {
                            messageTranslation = text("elnelor.reply.preview_failed")
                                    .method_27661()
                                    .method_27692(class_124.field_1061);
                        } else {
                            messageTranslation = class_2561.method_43470(result.translatedText())
                                    .method_27692(config.getTranslationColor().formatting());
                        }
                    });
                });
    }

    private void translateReply() {
        if (translating) {
            return;
        }
        // Text in parentheses becomes the instruction; the rest, with its whitespace collapsed, is
        // the message to translate.
        ParsedReply parsed = parseReply(replyField.method_1882());
        // Fires when the input holds only instructions or spaces, e.g. "(formal)"; no request is
        // made.
        if (parsed.message().isBlank()) {
            status = text("elnelor.reply.empty").method_27661().method_27692(class_124.field_1061);
            return;
        }

        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        // In reply mode the target is the opposite of the configured language (English config
        // gives Polish, any other gives English); new messages use outputLanguage.
        TargetLanguage targetLanguage = originalMessage.isPresent() ? replyTarget(config.getTargetLanguage()) : outputLanguage;
        TargetLanguage sourceLanguage = MessageLanguageDetector.detect(
                parsed.message(),
                config.getTargetLanguage(),
                targetLanguage
        );
        // Controls lock before the request starts so repeated clicks or edits cannot overlap it;
        // handleResult unlocks them only on failure.
        translating = true;
        translateButton.field_22763 = false;
        replyField.method_1888(false);
        status = text("elnelor.reply.translating");

        translationService.translateReply(parsed.message(), parsed.instruction(), sourceLanguage, targetLanguage)
                .whenComplete((result, throwable) -> {
                    if (field_22787 == null) {
                        return;
                    }
                    field_22787.execute(() -> handleResult(result, throwable));
                });
    }

    /**
     * Runs on field_22787's executor. On success it leaves translating set and replaces this
     * screen instead of resetting it.
     */
    private void handleResult(TranslationResult result, Throwable throwable) {
        if (throwable != null || result == null || result.translatedText().isBlank()) {
            translating = false;
            translateButton.field_22763 = true;
            replyField.method_1888(true);
            status = text("elnelor.reply.failed").method_27661().method_27692(class_124.field_1061);
            return;
        }
        returnToChat(result.translatedText());
    }

    /**
     * Opens class_408 prefilled with the draft, so cancel passes "" for an empty chat line; it
     * does nothing when field_22787 is null.
     */
    private void returnToChat(String draft) {
        if (field_22787 != null) {
            field_22787.method_1507(new class_408(draft, true));
        }
    }

    @Override
    public void method_25419() {
        // Carries the typed text back to chat rather than dropping it; the null check covers this
        // hook running before method_25426 has built the field.
        returnToChat(replyField == null ? "" : replyField.method_1882());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        UiTheme theme = UiTheme.current();
        context.method_25294(0, 0, field_22789, field_22790, theme.overlay());
        // The background panel is wider than the widgets (452 against 420) and starts 18px above
        // panelTop so that the title at panelTop falls inside it.
        int panelWidth = Math.min(452, field_22789 - 20);
        // The new-message panel is 10px taller, matching the lower input offset.
        int panelHeight = originalMessage.isPresent() ? 176 : 186;
        int panelX = (field_22789 - panelWidth) / 2;
        int panelY = panelTop() - 18;
        GuiRenderUtils.fillRoundedPanel(context, panelX, panelY, panelWidth, panelHeight, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, panelX, panelY, panelWidth, panelHeight, GuiRenderUtils.RADIUS_LARGE, theme.border());
        // super draws the widgets first so the outlines and button redraws below land on top of
        // them.
        super.method_25394(context, mouseX, mouseY, delta);

        for (class_364 element : method_25396()) {
            // Text fields get an outline that uses the accent colour while method_25370 is true
            // and the border colour otherwise; other class_339 widgets are redrawn with
            // drawButton.
            if (element instanceof class_342 field) {
                GuiRenderUtils.outlineRoundedRect(context, field.method_46426(), field.method_46427(), field.method_25368(), field.method_25364(), GuiRenderUtils.RADIUS_SMALL,
                        field.method_25370() ? theme.accent() : theme.border());
            } else if (element instanceof class_339 widget) {
                GuiRenderUtils.drawButton(context, field_22793, widget.method_25369(), widget.method_46426(), widget.method_46427(),
                        widget.method_25368(), widget.method_25364(), theme, widget.method_49606(), false);
            }
        }

        int centerX = field_22789 / 2;
        int top = panelTop();
        context.method_27534(field_22793, text(titleKey()), centerX, top, theme.text());
        originalMessage.ifPresent(message -> {
            // Prefixes "sender: " only when a sender exists.
            String preview = message.sender()
                    .map(sender -> sender + ": " + message.messageText())
                    .orElse(message.messageText());
            context.method_25300(
                    field_22793,
                    field_22793.method_27523(preview, Math.min(400, field_22789 - 48)),
                    centerX,
                    top + 16,
                    theme.mutedText()
            );
            context.method_27534(
                    field_22793,
                    class_2561.method_43470(field_22793.method_27523(messageTranslation.getString(), Math.min(400, field_22789 - 48)))
                            .method_10862(messageTranslation.method_10866()),
                    centerX,
                    top + 29,
                    theme.text()
            );
        });

        // Must match the offset in method_25426 so that the status and hint lines sit below the
        // buttons at inputY + 28.
        int inputY = top + (originalMessage.isPresent() ? 50 : 60);
        context.method_27534(field_22793, status, centerX, inputY + 54, theme.text());
        context.method_27534(field_22793, text("elnelor.reply.instruction_hint"), centerX, inputY + 68, theme.mutedText());
    }

    private int panelTop() {
        // Anchors the layout 70px above the vertical centre, e.g. a height of 240 gives 50.
        return field_22790 / 2 - 70;
    }

    private String titleKey() {
        return originalMessage.isPresent() ? "elnelor.reply.title" : "elnelor.compose.title";
    }

    private String inputKey() {
        return originalMessage.isPresent() ? "elnelor.reply.input" : "elnelor.compose.input";
    }

    /**
     * Labels follow the configured target language, not the output language chosen on this screen.
     */
    private class_2561 text(String key, Object... args) {
        return ConfigTranslations.text(
                BrightnessTranslatorConfigManager.getInstance().getConfig().getTargetLanguage(),
                key,
                args
        );
    }

    private static TargetLanguage replyTarget(TargetLanguage sourceLanguage) {
        return sourceLanguage == TargetLanguage.ENGLISH ? TargetLanguage.POLISH : TargetLanguage.ENGLISH;
    }

    /**
     * For a null input it parses "". For "hello (formal)  world ( ) (short)" the instruction is
     * "formal; short" and the message is "hello world"; blank groups such as "( )" are left out of
     * the instruction but still removed from the message.
     */
    private static ParsedReply parseReply(String input) {
        String trimmed = input == null ? "" : input.trim();
        Matcher matcher = TRANSLATOR_INSTRUCTION.matcher(trimmed);
        StringBuilder instruction = new StringBuilder();
        while (matcher.find()) {
            String part = matcher.group(1).trim();
            if (!part.isBlank()) {
                if (!instruction.isEmpty()) {
                    instruction.append("; ");
                }
                instruction.append(part);
            }
        }
        // replaceAll resets the matcher after the find loop, so it replaces every match with a
        // space, and the later collapse keeps the words apart.
        String message = matcher.replaceAll(" ").replaceAll("\\s+", " ").trim();
        return new ParsedReply(message, instruction.toString());
    }

    private record ParsedReply(String message, String instruction) {
    }
}
