/*
 * Draws translate and reply buttons beside the chat line under the mouse, turns clicks on them
 * into a reply screen or an asynchronous translation, and draws a separate compose button near the
 * bottom-left corner. Each render pass maps the mouse into chat-local space, works out the hovered
 * row from the line height and the scrolled offset, and picks that line from the accessor's
 * visible list. It stores the message with screen bounds (for hit tests) and local bounds (for
 * drawing) in the shared ChatTranslateState. mouseClicked reads those bounds back through the
 * state. renderScreenFallback repeats the lookup with plain scaling only when nothing is hovered
 * yet.
 */
package pl.elnelor.client.chat;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.config.BrightnessTranslatorConfig;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.config.ConfigTranslations;
import pl.elnelor.client.config.TranslateButtonTheme;
import pl.elnelor.client.gui.GuiRenderUtils;
import pl.elnelor.client.translation.TranslationResult;
import pl.elnelor.client.translation.TranslationService;
import pl.elnelor.mixin.client.ChatHudAccessor;

public final class ChatTranslateOverlay {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bright Client");
    private static final class_2960 BUTTON_TEXTURE = class_2960.method_60655("elnelor",
            "textures/gui/translate_button.png");
    private static final String BUTTON_TEXT = "TRANSLATE";
    private static final String REPLY_BUTTON_TEXT = "\u21a9";
    private static final int REPLY_BUTTON_GAP = 2;
    private static final int COMPOSE_BUTTON_X = 4;
    private static final int COMPOSE_BUTTON_BOTTOM_GAP = 16;
    private static final int COMPOSE_BUTTON_HEIGHT = 14;
    private static final int COMPOSE_BUTTON_PADDING = 8;
    private static final int BUTTON_TEXTURE_WIDTH = 64;
    private static final int BUTTON_TEXTURE_HEIGHT = 48;
    /**
     * Height of one button state in the texture. The 48-pixel texture holds three 16-pixel strips:
     * normal, hovered and pressed.
     */
    private static final int BUTTON_SOURCE_HEIGHT = 16;
    /**
     * Subtracted from the context height before dividing by the chat scale to find the chat's
     * bottom edge in local units.
     */
    private static final int CHAT_BOTTOM_OFFSET = 40;
    /**
     * Base line height. It is multiplied by one plus the method_42546 option value to get the row
     * pitch, and also used to centre single-line labels vertically.
     */
    private static final int FONT_LINE_HEIGHT = 9;
    private static final float BUTTON_TEXT_SCALE = 0.85F;

    private final ChatTranslateState state;
    private final TranslationService translationService;
    /**
     * Shared by renderInChatSpace and renderScreenFallback, so while throttling is on, a frame
     * drawn by one of them also holds back the other.
     */
    private long lastOptimizedRenderMs;

    public ChatTranslateOverlay(ChatTranslateState state, TranslationService translationService) {
        this.state = state;
        this.translationService = translationService;
    }

    /**
     * Expects the context's current matrix to be the chat transform, since the mouse is mapped
     * into local space through its inverse. Every early exit clears the hovered message so buttons
     * that are no longer drawn cannot be clicked, except the throttle exit.
     */
    public void renderInChatSpace(class_332 context, int mouseX, int mouseY) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        if (!config.isEnabled() || !(config.isShowTranslateButton() || config.isShowReplyButton())) {
            state.clearHoveredMessage();
            return;
        }
        // Skip frames while network visuals are throttled
        if (ElneLorClient.shouldThrottleNetworkVisuals()) {
            long now = System.currentTimeMillis();
            // A throttled frame returns without clearing the state, so the previous buttons stay
            // clickable but are not drawn this frame.
            if (now - lastOptimizedRenderMs < ElneLorClient.networkVisualThrottleMs()) {
                return;
            }
            lastOptimizedRenderMs = now;
        }

        class_310 client = class_310.method_1551();
        class_338 chatHud = client.field_1705.method_1743();
        ChatHudAccessor accessor = (ChatHudAccessor) chatHud;
        // The copy maps chat-local coordinates to screen; its inverse turns the screen mouse into
        // the local coordinates that the row math below uses.
        Matrix3x2f chatTransform = new Matrix3x2f(context.method_51448());
        Vector2f localMouse = chatTransform.invert(new Matrix3x2f())
                .transformPosition(mouseX, mouseY, new Vector2f());

        Optional<ChatTranslateState.HoveredMessage> previous = state.getHoveredMessage();
        // When the pointer is already over a stored button, the buttons are redrawn from the
        // stored bounds without a new row lookup. This keeps them alive after the pointer leaves
        // the line. Only an enabled button's bounds count.
        if (previous.isPresent() && ((config.isShowTranslateButton()
                && previous.get().buttonBounds().contains(mouseX, mouseY))
                || (config.isShowReplyButton()
                        && previous.get().replyButtonBounds().contains(mouseX, mouseY)))) {
            drawButtons(context, client.field_1772, previous.get(), mouseX, mouseY);
            return;
        }

        List<class_303.class_7590> visibleMessages = accessor.elnelor$getVisibleMessages();
        if (visibleMessages.isEmpty()) {
            state.clearHoveredMessage();
            return;
        }

        double chatScale = client.field_1690.method_42554().method_41753();
        // A zero or negative scale would break the divisions below, so hovering is cancelled
        // instead.
        if (chatScale <= 0.0) {
            state.clearHoveredMessage();
            return;
        }

        // Example: an option value of 0 gives 9, and 0.5 gives (int) 13.5 = 13. The max keeps the
        // pitch at least 1, so the row division below never divides by zero.
        int lineHeight = Math.max(1,
                (int) (FONT_LINE_HEIGHT * (client.field_1690.method_42546().method_41753() + 1.0)));
        // Example: context height 240 at scale 1.0 gives 200; at scale 0.5 it gives 400 local
        // units.
        int chatBottom = (int) Math.floor((context.method_51443() - CHAT_BOTTOM_OFFSET) / chatScale);
        // Rows count upward from the bottom. With chatBottom 200, local mouse y 190 and pitch 9,
        // floor(10 / 9) = 1, the second row up; a mouse below chatBottom gives a negative row.
        int hoveredRow = (int) Math.floor((chatBottom - localMouse.y) / lineHeight);
        // Rows at or beyond the count returned by method_1813 lie outside the drawn chat area.
        if (hoveredRow < 0 || hoveredRow >= chatHud.method_1813()) {
            state.clearHoveredMessage();
            return;
        }

        // Index 0 of the visible list is the bottom row when nothing is scrolled. Example: 3
        // scrolled lines and row 1 give index 4.
        int messageIndex = accessor.elnelor$getScrolledLines() + hoveredRow;
        if (messageIndex < 0 || messageIndex >= visibleMessages.size()) {
            state.clearHoveredMessage();
            return;
        }

        class_303.class_7590 visibleLine = visibleMessages.get(messageIndex);
        ChatMessageInfo message = ChatMessageInfo.from(visibleLine.comp_896());
        if (config.isOnlyPlayerMessages() && !message.isPlayerMessage()) {
            state.clearHoveredMessage();
            return;
        }
        if (message.messageText().isBlank()) {
            state.clearHoveredMessage();
            return;
        }

        int lineStartX = 0;
        // The line's drawn width, so the buttons sit right after the actual text rather than at
        // the chat's full width.
        int lineEndX = visibleLine.method_75758(client.field_1772);
        int lineTopY = chatBottom - (hoveredRow + 1) * lineHeight;
        int lineBottomY = chatBottom - hoveredRow * lineHeight;
        TranslateButtonTheme theme = config.getButtonTheme();
        // The reply button is a square of the theme height, placed after a 2-unit gap.
        int totalButtonWidth = theme.width() + REPLY_BUTTON_GAP + theme.height();
        // Rightmost x at which both buttons still fit inside the screen width in local units.
        // Example: width 320, scale 1, theme 50x12 gives total 64, so max = 320 - 64 - 4 = 252.
        int maxButtonX = Math.max(0,
                (int) Math.floor(context.method_51421() / chatScale) - totalButtonWidth - COMPOSE_BUTTON_X);
        // Example continued: a line ending at 280 with gap 4 would put the button at 284, which is
        // clamped to 252 and can then overlap the text.
        int buttonX = Math.min(lineEndX + config.getButtonGap(), maxButtonX);
        // A theme taller than the line is centred on it. Height 14 on a 9-unit line gives (14 - 9)
        // / 2 = 2, so y = top - 2. A shorter theme stays top-aligned through the max.
        int buttonY = lineTopY - Math.max(0, (theme.height() - (lineBottomY - lineTopY)) / 2);

        ChatTranslateState.ButtonBounds localButtonBounds = new ChatTranslateState.ButtonBounds(buttonX,
                buttonY, theme.width(), theme.height());
        // Screen bounds are compared with the raw mouse coordinates in mouseClicked and the hover
        // checks; local bounds are used for drawing under the chat transform.
        ChatTranslateState.ButtonBounds screenButtonBounds = transformBounds(chatTransform, localButtonBounds);
        ChatTranslateState.ButtonBounds localReplyButtonBounds = new ChatTranslateState.ButtonBounds(
                buttonX + theme.width() + REPLY_BUTTON_GAP, buttonY, theme.height(), theme.height());
        ChatTranslateState.ButtonBounds screenReplyButtonBounds = transformBounds(
                chatTransform, localReplyButtonBounds);

        // Keep the buttons while the mouse moves from the line end towards them
        boolean hoveringLine = localMouse.x >= lineStartX && localMouse.x <= lineEndX
                && localMouse.y >= lineTopY && localMouse.y <= lineBottomY;
        // Covers the strip between the text end and the button, tall enough for both, so moving
        // toward the button does not drop the hover. When buttonX is clamped to the left of
        // lineEndX, this strip is empty.
        boolean crossingGap = localMouse.x > lineEndX && localMouse.x < buttonX
                && localMouse.y >= Math.min(lineTopY, buttonY)
                && localMouse.y <= Math.max(lineBottomY, buttonY + theme.height());
        if (!(hoveringLine || crossingGap || screenButtonBounds.contains(mouseX, mouseY)
                || screenReplyButtonBounds.contains(mouseX, mouseY))) {
            state.clearHoveredMessage();
            return;
        }

        // Written before drawing so that mouseClicked sees the same bounds that were drawn;
        // orElseThrow relies on the state returning what was just set.
        state.setHoveredMessage(message, screenButtonBounds, localButtonBounds,
                screenReplyButtonBounds, localReplyButtonBounds);
        drawButtons(context, client.field_1772, state.getHoveredMessage().orElseThrow(), mouseX, mouseY);
    }

    /**
     * Used when the context carries no chat transform. The mouse is divided by the chat scale
     * only, with no translation. It returns when a hovered message already exists, so it never
     * replaces what renderInChatSpace found, and unlike that method it never clears the state.
     */
    public void renderScreenFallback(class_332 context, int mouseX, int mouseY) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        if (!config.isEnabled() || !(config.isShowTranslateButton() || config.isShowReplyButton())) {
            return;
        }
        if (ElneLorClient.shouldThrottleNetworkVisuals()) {
            long now = System.currentTimeMillis();
            if (now - lastOptimizedRenderMs < ElneLorClient.networkVisualThrottleMs()) {
                return;
            }
            lastOptimizedRenderMs = now;
        }
        if (state.getHoveredMessage().isPresent()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1705 == null) {
            return;
        }
        class_338 chatHud = client.field_1705.method_1743();
        ChatHudAccessor accessor = (ChatHudAccessor) chatHud;
        List<class_303.class_7590> visibleMessages = accessor.elnelor$getVisibleMessages();
        if (visibleMessages.isEmpty()) {
            return;
        }

        double chatScale = client.field_1690.method_42554().method_41753();
        if (chatScale <= 0.0) {
            return;
        }
        double localMouseX = mouseX / chatScale;
        double localMouseY = mouseY / chatScale;

        int lineHeight = Math.max(1,
                (int) (FONT_LINE_HEIGHT * (client.field_1690.method_42546().method_41753() + 1.0)));
        int chatBottom = (int) Math.floor((context.method_51443() - CHAT_BOTTOM_OFFSET) / chatScale);
        int hoveredRow = (int) Math.floor((chatBottom - localMouseY) / lineHeight);
        if (hoveredRow < 0 || hoveredRow >= chatHud.method_1813()) {
            return;
        }

        int messageIndex = accessor.elnelor$getScrolledLines() + hoveredRow;
        if (messageIndex < 0 || messageIndex >= visibleMessages.size()) {
            return;
        }

        class_303.class_7590 visibleLine = visibleMessages.get(messageIndex);
        ChatMessageInfo message = ChatMessageInfo.from(visibleLine.comp_896());
        if (config.isOnlyPlayerMessages() && !message.isPlayerMessage()) {
            return;
        }
        if (message.messageText().isBlank()) {
            return;
        }

        TranslateButtonTheme theme = config.getButtonTheme();
        int lineWidth = visibleLine.method_75758(client.field_1772);
        int lineTopY = chatBottom - (hoveredRow + 1) * lineHeight;
        int lineBottomY = chatBottom - hoveredRow * lineHeight;
        int totalButtonWidth = theme.width() + REPLY_BUTTON_GAP + theme.height();
        int maxButtonX = Math.max(0,
                (int) Math.floor(context.method_51421() / chatScale) - totalButtonWidth - COMPOSE_BUTTON_X);
        int localButtonX = Math.min(lineWidth + config.getButtonGap(), maxButtonX);
        int localButtonY = lineTopY - Math.max(0, (theme.height() - (lineBottomY - lineTopY)) / 2);
        // A looser test than in renderInChatSpace: any x from 0 to the text end or the button
        // start counts, but only within the line's own row, so parts of a taller button outside
        // the row do not.
        boolean hoveringLine = localMouseX >= 0
                && localMouseX <= Math.max(lineWidth, localButtonX)
                && localMouseY >= lineTopY && localMouseY <= lineBottomY;
        if (!hoveringLine) {
            return;
        }

        // Local bounds are scaled into screen units, and the same result serves as both screen and
        // local bounds because this context draws unscaled. Example: scale 0.5 turns x 100 and
        // width 50 into 50 and 25.
        ChatTranslateState.ButtonBounds buttonBounds = scaleBounds(localButtonX, localButtonY,
                theme.width(), theme.height(), chatScale);
        ChatTranslateState.ButtonBounds replyBounds = scaleBounds(localButtonX + theme.width() + REPLY_BUTTON_GAP,
                localButtonY, theme.height(), theme.height(), chatScale);
        state.setHoveredMessage(message, buttonBounds, buttonBounds, replyBounds, replyBounds);
        drawButtons(context, client.field_1772, state.getHoveredMessage().orElseThrow(), mouseX, mouseY);
    }

    /**
     * Returns true only when a click opened the reply screen or started a translation, which tells
     * the caller the click was consumed. Non-left buttons return false without touching the state.
     */
    public boolean mouseClicked(class_11909 click) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        if (!config.isEnabled() || !(config.isShowTranslateButton() || config.isShowReplyButton())) {
            state.clearHoveredMessage();
            return false;
        }
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }

        // Reply is tried first. The state decides from the click position whether a button was
        // hit; if the reply button is disabled, only the translate button is checked.
        Optional<ChatMessageInfo> reply = config.isShowReplyButton()
                ? state.beginReply(click.comp_4798(), click.comp_4799())
                : Optional.empty();
        if (reply.isPresent()) {
            class_310.method_1551().method_1507(new ReplyComposeScreen(reply.get(), translationService));
            return true;
        }

        Optional<ChatMessageInfo> selected = config.isShowTranslateButton()
                ? state.beginTranslation(click.comp_4798(), click.comp_4799())
                : Optional.empty();
        if (selected.isEmpty()) {
            return false;
        }
        class_310 client = class_310.method_1551();
        ChatMessageInfo message = selected.get();
        // The callback hops onto the client thread through execute, so chat is changed there.
        // config is the instance captured when the click happened.
        translationService.translate(message, config.getTargetLanguage().code())
                .whenComplete((result, error) -> client.execute(() -> {
                    try {
                        // Any error, a null result, or a fallback result while fallback
                        // translations are turned off produces a failure line instead of a
                        // translation.
                        if (error != null || result == null || result.fallback() && !config.isFallbackTranslation()) {
                            addLocalFailureMessage(client, error, config);
                        } else {
                            addLocalTranslation(client, message, result, config);
                        }
                    } finally {
                        // In finally so the in-progress flag is released even when adding the chat
                        // line throws; otherwise the button would stay greyed out.
                        state.finishTranslation();
                    }
                }));
        return true;
    }

    /**
     * The label is looked up in the target language. Its measured width sizes the button, and
     * composeButtonClicked repeats the same computation so the click area matches what is drawn.
     */
    public void renderComposeButton(class_332 context, int mouseX, int mouseY) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        if (!config.isEnabled()) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_2561 label = ConfigTranslations.text(config.getTargetLanguage(), "elnelor.compose.button");
        ChatTranslateState.ButtonBounds bounds = composeButtonBounds(client, client.field_1772.method_27525(label));
        drawFallbackButton(context, bounds, bounds.contains(mouseX, mouseY));
        // Centred horizontally. A 14-high button with 9-unit text puts the text 2 units below the
        // top.
        context.method_27534(client.field_1772, label, bounds.x() + bounds.width() / 2,
                bounds.y() + (bounds.height() - FONT_LINE_HEIGHT) / 2, 0xFFFFFFFF);
    }

    public boolean composeButtonClicked(class_11909 click) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        if (!config.isEnabled() || click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }

        class_310 client = class_310.method_1551();
        class_2561 label = ConfigTranslations.text(config.getTargetLanguage(), "elnelor.compose.button");
        ChatTranslateState.ButtonBounds bounds = composeButtonBounds(client, client.field_1772.method_27525(label));
        if (!bounds.contains(click.comp_4798(), click.comp_4799())) {
            return false;
        }

        // Cleared before opening the new screen so the stored message buttons do not stay
        // clickable underneath it.
        state.clearHoveredMessage();
        client.method_1507(ReplyComposeScreen.newMessage(translationService));
        return true;
    }

    public void reset() {
        state.reset();
    }

    /**
     * Reads the config on every call, so toggling a button takes effect on the next frame.
     */
    private void drawButtons(class_332 context, class_327 textRenderer,
            ChatTranslateState.HoveredMessage hoveredMessage, int mouseX, int mouseY) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        if (config.isShowTranslateButton()) {
            drawTranslateButton(context, textRenderer, hoveredMessage.buttonBounds(),
                    hoveredMessage.localButtonBounds(), mouseX, mouseY);
        }
        if (config.isShowReplyButton()) {
            drawReplyButton(context, textRenderer, hoveredMessage.replyButtonBounds(),
                    hoveredMessage.localReplyButtonBounds(), mouseX, mouseY);
        }
    }

    private void drawTranslateButton(class_332 context, class_327 textRenderer,
            ChatTranslateState.ButtonBounds screenBounds,
            ChatTranslateState.ButtonBounds localBounds, int mouseX, int mouseY) {
        boolean hovered = screenBounds.contains(mouseX, mouseY);
        // The pressed flag is global in the state, so while it is set the pressed strip is shown
        // even when the pointer is not on this button.
        int stateIndex = state.isPressed() ? 2 : hovered ? 1 : 0;
        TranslateButtonTheme theme = BrightnessTranslatorConfigManager.getInstance().getConfig().getButtonTheme();
        drawButtonBackground(context, localBounds, hovered, stateIndex, theme);

        // Text turns grey while a translation is running, mirroring the in-progress flag that
        // mouseClicked's callback clears.
        int textColor = state.isTranslationInProgress() ? 0xFFAAAAAA : 0xFFFFFFFF;
        if (theme == TranslateButtonTheme.COMPACT_ICON) {
            context.method_25300(textRenderer, "\u21bbT\u21ba",
                    localBounds.x() + localBounds.width() / 2,
                    localBounds.y() + (localBounds.height() - FONT_LINE_HEIGHT) / 2,
                    textColor);
            return;
        }

        // Scales the label around the button centre and restores the matrix afterwards. The -4
        // lifts the text by about half a font line in scaled units.
        context.method_51448().pushMatrix();
        context.method_51448().translate(localBounds.x() + localBounds.width() / 2.0F,
                localBounds.y() + localBounds.height() / 2.0F);
        context.method_51448().scale(BUTTON_TEXT_SCALE, BUTTON_TEXT_SCALE);
        context.method_25300(textRenderer, BUTTON_TEXT, 0, -4, textColor);
        context.method_51448().popMatrix();
    }

    private static void drawReplyButton(class_332 context, class_327 textRenderer,
            ChatTranslateState.ButtonBounds screenBounds,
            ChatTranslateState.ButtonBounds localBounds, int mouseX, int mouseY) {
        boolean hovered = screenBounds.contains(mouseX, mouseY);
        drawFallbackButton(context, localBounds, hovered);
        context.method_25300(textRenderer, REPLY_BUTTON_TEXT,
                localBounds.x() + localBounds.width() / 2,
                localBounds.y() + (localBounds.height() - FONT_LINE_HEIGHT) / 2,
                0xFFFFFFFF);
    }

    /**
     * CLASSIC takes a 16-high strip from the texture; the other themes draw rounded rectangles
     * with radius 4, and DOUBLE_FRAME adds an inner frame inset by 2.
     */
    private static void drawButtonBackground(class_332 context,
            ChatTranslateState.ButtonBounds bounds, boolean hovered, int stateIndex,
            TranslateButtonTheme theme) {
        if (theme == TranslateButtonTheme.CLASSIC) {
            // The texture stacks normal, hovered and pressed states vertically
            int sourceY = stateIndex * BUTTON_SOURCE_HEIGHT;
            try {
                context.method_25302(class_10799.field_56883, BUTTON_TEXTURE, bounds.x(), bounds.y(),
                        0.0F, sourceY, bounds.width(), bounds.height(), BUTTON_TEXTURE_WIDTH,
                        BUTTON_SOURCE_HEIGHT, BUTTON_TEXTURE_WIDTH, BUTTON_TEXTURE_HEIGHT);
                return;
            } catch (RuntimeException ignored) {
                drawFallbackButton(context, bounds, hovered);
                return;
            }
        }

        int border = hovered ? 0xFFFFFFFF : 0xFF9A9A9A;
        int background = hovered ? 0xE04A4A4A : 0xD0202020;
        GuiRenderUtils.fillRoundedRect(context, bounds.x(), bounds.y(), bounds.width(), bounds.height(), 4, background);
        GuiRenderUtils.outlineRoundedRect(context, bounds.x(), bounds.y(), bounds.width(), bounds.height(), 4, border);
        if (theme == TranslateButtonTheme.DOUBLE_FRAME) {
            context.method_51738(bounds.x() + 2, bounds.x() + bounds.width() - 3, bounds.y() + 2, border);
            context.method_51738(bounds.x() + 2, bounds.x() + bounds.width() - 3,
                    bounds.y() + bounds.height() - 3, border);
            context.method_51742(bounds.x() + 2, bounds.y() + 2,
                    bounds.y() + bounds.height() - 3, border);
            context.method_51742(bounds.x() + bounds.width() - 3, bounds.y() + 2,
                    bounds.y() + bounds.height() - 3, border);
        }
    }

    /**
     * Transforms two opposite corners and takes their min and max, which gives the right box under
     * scaling, translation and flips. Floor on the near edges and ceil on the far edges make the
     * integer box cover the whole float area, and width and height stay at least 1.
     */
    private static ChatTranslateState.ButtonBounds transformBounds(Matrix3x2f transform,
            ChatTranslateState.ButtonBounds bounds) {
        Vector2f topLeft = transform.transformPosition(bounds.x(), bounds.y(), new Vector2f());
        Vector2f bottomRight = transform.transformPosition(bounds.x() + bounds.width(),
                bounds.y() + bounds.height(), new Vector2f());
        int left = (int) Math.floor(Math.min(topLeft.x, bottomRight.x));
        int top = (int) Math.floor(Math.min(topLeft.y, bottomRight.y));
        int right = (int) Math.ceil(Math.max(topLeft.x, bottomRight.x));
        int bottom = (int) Math.ceil(Math.max(topLeft.y, bottomRight.y));
        return new ChatTranslateState.ButtonBounds(left, top, Math.max(1, right - left),
                Math.max(1, bottom - top));
    }

    /**
     * Example: x 33 at scale 0.5 becomes floor(16.5) = 16, and width 15 becomes ceil(7.5) = 8, so
     * the scaled box never shrinks below the true area.
     */
    private static ChatTranslateState.ButtonBounds scaleBounds(int x, int y, int width, int height,
            double scale) {
        return new ChatTranslateState.ButtonBounds((int) Math.floor(x * scale),
                (int) Math.floor(y * scale), Math.max(1, (int) Math.ceil(width * scale)),
                Math.max(1, (int) Math.ceil(height * scale)));
    }

    /**
     * Shared by the reply button, the compose button and the CLASSIC texture fallback; only the
     * colours depend on hover.
     */
    private static void drawFallbackButton(class_332 context,
            ChatTranslateState.ButtonBounds bounds, boolean hovered) {
        int background = hovered ? 0xFF777777 : 0xFF555555;
        GuiRenderUtils.fillRoundedRect(context, bounds.x(), bounds.y(), bounds.width(), bounds.height(), 4, background);
        GuiRenderUtils.outlineRoundedRect(context, bounds.x(), bounds.y(), bounds.width(), bounds.height(), 4,
                hovered ? 0xFFFFFFFF : 0xFF56657A);
    }

    private static ChatTranslateState.ButtonBounds composeButtonBounds(class_310 client, int textWidth) {
        int width = textWidth + COMPOSE_BUTTON_PADDING;
        // Anchors the button above the bottom edge. Example: a method_4502 value of 240 gives y =
        // 240 - 16 - 14 = 210. Its width is the text width plus 8.
        int y = client.method_22683().method_4502() - COMPOSE_BUTTON_BOTTOM_GAP - COMPOSE_BUTTON_HEIGHT;
        return new ChatTranslateState.ButtonBounds(COMPOSE_BUTTON_X, y, width, COMPOSE_BUTTON_HEIGHT);
    }

    /**
     * Appends the text built by formatTranslation, with or without the sender as configured,
     * coloured with the configured translation colour.
     */
    private static void addLocalTranslation(class_310 client, ChatMessageInfo message,
            TranslationResult result, BrightnessTranslatorConfig config) {
        client.field_1705.method_1743().method_1812(class_2561.method_43470(message.formatTranslation(
                result.translatedText(), config.isIncludeSender()))
                .method_27692(config.getTranslationColor().formatting()));
    }

    private static void addLocalFailureMessage(class_310 client, Throwable error,
            BrightnessTranslatorConfig config) {
        // Unwrapped so the message shown comes from the real cause, not from the future's wrapper
        // exception.
        Throwable cause = unwrap(error);
        String reason = cause == null || cause.getMessage() == null || cause.getMessage().isBlank()
                ? "nieznany b\u0142\u0105d" : cause.getMessage().trim();
        // Caps the shown reason at 120 characters: a longer one keeps its first 117 characters
        // plus three dots. The log line below still receives the full throwable.
        if (reason.length() > 120) {
            reason = reason.substring(0, 117) + "...";
        }
        LOGGER.warn("Nie uda\u0142o si\u0119 przet\u0142umaczy\u0107 wiadomo\u015bci", cause);
        client.field_1705.method_1743()
                .method_1812(ConfigTranslations.text(config.getTargetLanguage(),
                        "elnelor.chat.translation_failed", reason)
                        .method_27661().method_27692(class_124.field_1061));
    }

    /**
     * Peels CompletionException and ExecutionException layers while a cause exists. A null input
     * returns null, and a wrapper with no cause is returned as it is.
     */
    private static Throwable unwrap(Throwable error) {
        Throwable current = error;
        while ((current instanceof CompletionException || current instanceof ExecutionException)
                && current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }
}
