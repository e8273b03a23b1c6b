/*
 * Tracks which chat message the mouse is over and whether a translation is running, so a click on
 * that message's translate or reply button can be matched to it. A renderer stores the hovered
 * message and its button rectangles with setHoveredMessage, and a click handler passes the mouse
 * position to beginTranslation or beginReply. A started translation blocks further translate and
 * reply clicks until finishTranslation, and isPressed reports a short pressed look after the
 * click.
 */
package pl.elnelor.client.chat;

import java.util.Optional;

public final class ChatTranslateState {
    /**
     * Length of the pressed look after a translate click, 120 ms, added to nanoTime as 120,000,000
     * ns.
     */
    private static final long PRESSED_MILLIS = 120L;

    private HoveredMessage hoveredMessage;
    private long pressedUntilNanos;
    private boolean translationInProgress;

    public Optional<HoveredMessage> getHoveredMessage() {
        return Optional.ofNullable(hoveredMessage);
    }

    public void setHoveredMessage(
            ChatMessageInfo message,
            ButtonBounds buttonBounds,
            ButtonBounds localButtonBounds,
            ButtonBounds replyButtonBounds,
            ButtonBounds localReplyButtonBounds
    ) {
        hoveredMessage = new HoveredMessage(
                message,
                buttonBounds,
                localButtonBounds,
                replyButtonBounds,
                localReplyButtonBounds
        );
    }

    public void clearHoveredMessage() {
        hoveredMessage = null;
    }

    public Optional<ChatMessageInfo> beginTranslation(double mouseX, double mouseY) {
        // A translation starts only from a click inside the translate rectangle of the current
        // hovered message, and never while one is already running.
        if (!translationInProgress
                && hoveredMessage != null
                && hoveredMessage.buttonBounds().contains(mouseX, mouseY)) {
            translationInProgress = true;
            pressedUntilNanos = System.nanoTime() + PRESSED_MILLIS * 1_000_000L;
            return Optional.of(hoveredMessage.message());
        }
        return Optional.empty();
    }

    public Optional<ChatMessageInfo> beginReply(double mouseX, double mouseY) {
        if (!translationInProgress
                && hoveredMessage != null
                && hoveredMessage.replyButtonBounds().contains(mouseX, mouseY)) {
            return Optional.of(hoveredMessage.message());
        }
        return Optional.empty();
    }

    public void finishTranslation() {
        translationInProgress = false;
        hoveredMessage = null;
    }

    /**
     * Leaves translationInProgress as it is, so a running translation still blocks new clicks
     * after a reset.
     */
    public void reset() {
        hoveredMessage = null;
        pressedUntilNanos = 0L;
    }

    public boolean isPressed() {
        return System.nanoTime() < pressedUntilNanos;
    }

    public boolean isTranslationInProgress() {
        return translationInProgress;
    }

    public record ButtonBounds(int x, int y, int width, int height) {
        /**
         * Half-open test: with x 10 and width 20, mouseX 10 and 29.9 are inside and 30 is not.
         */
        public boolean contains(double mouseX, double mouseY) {
            return mouseX >= x
                    && mouseX < x + width
                    && mouseY >= y
                    && mouseY < y + height;
        }
    }

    public record HoveredMessage(
            ChatMessageInfo message,
            ButtonBounds buttonBounds,
            ButtonBounds localButtonBounds,
            ButtonBounds replyButtonBounds,
            ButtonBounds localReplyButtonBounds
    ) {
    }
}
