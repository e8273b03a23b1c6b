/*
 * Flattens a styled chat line into plain text and tries to split it into a sender and a message
 * body. It tries three patterns in order: "<name> text", then "name: text", then an optional
 * prefix followed by a name and an arrow-like separator. The first match wins; with no match the
 * whole text becomes the body and there is no sender. The resulting record then decides whether
 * the line counts as a player message and wraps translated text in brackets.
 */
package pl.elnelor.client.chat;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_5481;

public record ChatMessageInfo(String rawText, Optional<String> sender, String messageText) {
    private static final Pattern PLAYER_MESSAGE_PATTERN = Pattern.compile("^<([^>]+)>\\s*(.*)$");
    private static final Pattern COLON_PLAYER_MESSAGE_PATTERN = Pattern.compile("^([A-Za-z0-9_]{1,16})\\s*:\\s*(.+)$");
    /**
     * The lazy prefix lets tags come before the name: "[VIP] Steve » hi" gives sender "Steve" and
     * text "hi", because "VIP" is followed by "]" rather than a separator.
     */
    private static final Pattern SERVER_PLAYER_MESSAGE_PATTERN = Pattern.compile("^(.*?)([A-Za-z0-9_]{1,16})\\s*(?:»|›|→)\\s*(.+)$");

    /**
     * Turns null into empty, so isPlayerMessage and formatTranslation need no null checks.
     */
    public ChatMessageInfo {
        sender = sender == null ? Optional.empty() : sender;
        messageText = messageText == null ? "" : messageText;
    }

    public static ChatMessageInfo from(class_5481 content) {
        StringBuilder plainText = new StringBuilder();
        content.accept((index, style, codePoint) -> {
            plainText.appendCodePoint(codePoint);
            return true;
        });

        String rawText = plainText.toString();
        // Leading spaces are dropped only for matching, since every pattern is anchored at the
        // start; rawText keeps the text as received.
        String parseText = rawText.stripLeading();
        Matcher matcher = PLAYER_MESSAGE_PATTERN.matcher(parseText);
        if (matcher.matches()) {
            return new ChatMessageInfo(rawText, Optional.of(matcher.group(1)), matcher.group(2));
        }

        matcher = COLON_PLAYER_MESSAGE_PATTERN.matcher(parseText);
        if (matcher.matches()) {
            return new ChatMessageInfo(rawText, Optional.of(matcher.group(1)), matcher.group(2));
        }

        matcher = SERVER_PLAYER_MESSAGE_PATTERN.matcher(parseText);
        if (matcher.matches()) {
            return new ChatMessageInfo(rawText, Optional.of(matcher.group(2)), matcher.group(3));
        }

        // Unmatched lines keep the full text as the body.
        return new ChatMessageInfo(rawText, Optional.empty(), rawText);
    }

    public boolean isPlayerMessage() {
        // A sender with a blank body, such as "<Steve>", does not count.
        return this.sender.isPresent() && !this.messageText.isBlank();
    }

    /**
     * With sender "Steve", "hola" becomes "[<Steve> hola]"; without a sender, or with
     * includeSender false, it becomes "[hola]".
     */
    public String formatTranslation(String translatedText, boolean includeSender) {
        if (includeSender) {
            return this.sender.map(name -> "[<" + name + "> " + translatedText + "]")
                    .orElseGet(() -> "[" + translatedText + "]");
        }

        return "[" + translatedText + "]";
    }
}
