/*
 * Sends configured chat lines or commands on a schedule while the module is enabled and a player
 * is connected. Each tick reads the config and reparses the message list only when its raw text
 * has changed. Each enabled message is sent once its start delay, counted from enabling, has
 * passed and its own cooldown has elapsed. Per-message send times and the enable time are cleared
 * by reset whenever the module is off or the player or connection is missing. tick must be called
 * repeatedly to drive the schedule.
 */
package pl.elnelor.client.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

public final class ChatQuickMessagesOverlay {
    private static final String QUICK_MESSAGES_KEY = "quickMessages";
    private static final long DEFAULT_COOLDOWN_MS = 20000L;
    private static final long MAX_COOLDOWN_MS = 300000L;
    private static final long MAX_START_DELAY_MS = 300000L;

    /**
     * Send times are keyed by each message's position in the parsed list.
     */
    private final Map<Integer, Long> lastSentMs = new HashMap<>();
    /**
     * Starts as null, so the first messages call always parses.
     */
    private String cachedMessagesRaw;
    private List<QuickMessage> cachedMessages = List.of();
    private long enabledSinceMs;
    private boolean wasEnabled;

    public void tick(class_310 client) {
        ElneLorConfig.ModuleConfig config = quickConfig();
        if (!config.isEnabled() || client.field_1724 == null || client.method_1562() == null) {
            this.reset();
            return;
        }

        // While a screen is open, sending pauses without resetting the timers.
        if (client.field_1755 != null) {
            return;
        }

        long now = System.currentTimeMillis();
        // The enable time is captured on the first active tick after a reset; it is the base for
        // start delays and first sends.
        if (!this.wasEnabled) {
            this.wasEnabled = true;
            this.enabledSinceMs = now;
        }
        List<QuickMessage> messages = this.messages(config);

        for (int i = 0; i < messages.size(); i++) {
            QuickMessage message = messages.get(i);
            if (!message.enabled() || message.text().isBlank()) {
                continue;
            }

            if (now - this.enabledSinceMs < message.startDelayMs()) {
                continue;
            }

            // A message that was never sent defaults to one cooldown before the enable time, so it
            // fires as soon as its delay allows. With enabling at 1000 and a cooldown of 20000,
            // last is -19000; at 1000 the gap is 20000, which is not under the cooldown, so it
            // sends.
            long last = this.lastSentMs.getOrDefault(i, this.enabledSinceMs - message.cooldownMs());
            if (now - last < message.cooldownMs()) {
                continue;
            }

            send(client, message.text());
            this.lastSentMs.put(i, now);
        }
    }

    public void reset() {
        this.lastSentMs.clear();
        this.enabledSinceMs = 0L;
        this.wasEnabled = false;
    }

    private static void send(class_310 client, String text) {
        String message = text.trim();
        if (message.isBlank()) {
            return;
        }

        // A leading slash sends the rest as a command; a lone "/" goes out as ordinary chat.
        if (message.startsWith("/") && message.length() > 1) {
            client.method_1562().method_45730(message.substring(1));
        } else {
            client.method_1562().method_45729(message);
        }
    }

    private List<QuickMessage> messages(ElneLorConfig.ModuleConfig config) {
        String raw = config.text(QUICK_MESSAGES_KEY, "");
        if (raw.equals(this.cachedMessagesRaw)) {
            return this.cachedMessages;
        }
        if (raw.isBlank()) {
            this.cachedMessagesRaw = raw;
            this.cachedMessages = List.of();
            return this.cachedMessages;
        }

        List<QuickMessage> messages = new ArrayList<>();
        // Each line holds either "flag\tcooldown\tdelay\ttext", or "flag\ttext", or bare text that
        // is enabled with default timing.
        for (String line : raw.split("\\R")) {
            if (line.isBlank()) {
                continue;
            }

            boolean enabled = true;
            long cooldownMs = DEFAULT_COOLDOWN_MS;
            long startDelayMs = 0L;
            String text = line;
            // The limit of 4 keeps any further tabs inside the text.
            String[] parts = line.split("\t", 4);
            // "1\t5000\t0\thello" gives an enabled message with a 5000 ms cooldown, no delay and
            // text "hello". Two or three fields fall back to splitting at the first tab, so
            // "1\t5000\thi" yields the text "5000\thi".
            if (parts.length >= 4) {
                enabled = parts[0].equals("1");
                // The cooldown is clamped to 1 s through 5 min, and a value that cannot be parsed
                // falls back to 20 s.
                cooldownMs = parseLong(parts[1], DEFAULT_COOLDOWN_MS, 1000L, MAX_COOLDOWN_MS);
                startDelayMs = parseLong(parts[2], 0L, 0L, MAX_START_DELAY_MS);
                text = parts[3];
            } else {
                int separator = line.indexOf('\t');
                if (separator >= 0) {
                    enabled = line.substring(0, separator).equals("1");
                    text = line.substring(separator + 1);
                }
            }

            if (!text.isBlank()) {
                messages.add(new QuickMessage(enabled, cooldownMs, startDelayMs, text));
            }
        }

        this.cachedMessagesRaw = raw;
        // The cache holds an unmodifiable copy, so the returned list can't be altered.
        this.cachedMessages = List.copyOf(messages);
        return this.cachedMessages;
    }

    private static long parseLong(String value, long fallback, long min, long max) {
        try {
            // Out-of-range numbers are clamped rather than rejected: "500" for a cooldown becomes
            // 1000.
            return Math.clamp(Long.parseLong(value), min, max);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    private static ElneLorConfig.ModuleConfig quickConfig() {
        // The config is looked up on every tick, so edits take effect on the next tick.
        return ElneLorConfigManager.getInstance().getConfig().getChatQuickMessages();
    }

    private record QuickMessage(boolean enabled, long cooldownMs, long startDelayMs, String text) {
    }
}
