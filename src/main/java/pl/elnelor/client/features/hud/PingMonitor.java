/*
 * Keeps one smoothed ping in static fields, shared by every caller. Each text call triggers
 * update, which refreshes the value at most once per second, and quality then labels the result.
 * Readings come from the client.method_1562().method_2871 entry for
 * client.field_1724.method_5667().
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_310;
import net.minecraft.class_640;

public final class PingMonitor {
    private static final long UPDATE_INTERVAL_MILLIS = 1000L;
    private static final double SMOOTHING = 0.25;

    private static long lastUpdate;
    private static double smoothedPing = -1.0;
    private static int lastRawPing = -1;

    private PingMonitor() {
    }

    public static String text(class_310 client) {
        update(client);
        if (smoothedPing < 0.0) {
            return "Ping: N/A";
        }
        return "Ping: " + Math.round(smoothedPing) + " ms (" + quality(smoothedPing) + ")";
    }

    private static void update(class_310 client) {
        long now = System.currentTimeMillis();
        // Calls within 1000 ms reuse the current value. Because lastUpdate starts at 0, the first
        // call always updates.
        if (now - lastUpdate < UPDATE_INTERVAL_MILLIS) {
            return;
        }
        lastUpdate = now;

        if (client.field_1724 == null || client.method_1562() == null) {
            // Resets to -1 so that text shows N/A and the next reading starts the average fresh.
            smoothedPing = -1.0;
            lastRawPing = -1;
            return;
        }

        class_640 entry = client.method_1562().method_2871(client.field_1724.method_5667());
        if (entry == null) {
            // A missing entry leaves the previous smoothed value in place.
            return;
        }

        lastRawPing = Math.max(0, entry.method_2959());
        // The first reading is used as is, and each later one moves the average 25% toward it. For
        // example, 100 followed by 200 gives 125.
        smoothedPing = smoothedPing < 0.0
                ? lastRawPing
                : smoothedPing + SMOOTHING * (lastRawPing - smoothedPing);
    }

    private static String quality(double ping) {
        // Under 60 ms is good, under 120 ms is medium, and anything else is high.
        if (ping < 60.0) {
            return "good";
        }
        if (ping < 120.0) {
            return "medium";
        }
        return "high";
    }
}
