/*
 * Static builders for HUD text lines. Each takes the client and returns a finished string, with an
 * N/A text or a zero count when client.field_1724 is null. The ping lines defer to PingMonitor,
 * and the three item counters share one inventory scan. The session timer keeps a one-entry cache
 * in static fields, keyed by whole elapsed second and format locale.
 */
package pl.elnelor.client.features.hud;

import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

public final class HudTextProviders {
    /**
     * Set when the class loads, so session time counts from the first use of this class.
     */
    private static final long SESSION_START = System.nanoTime();
    /**
     * Indexed by yaw sector, round(yaw / 45) mod 8, starting with S for sector 0.
     */
    private static final String[] DIRECTIONS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
    /**
     * MIN_VALUE cannot equal a real elapsed time, so the first session call always builds the
     * text.
     */
    private static long cachedSessionSeconds = Long.MIN_VALUE;
    private static Locale cachedSessionLocale;
    private static String cachedSessionText;

    private HudTextProviders() {
    }

    public static String ping(class_310 client) {
        return PingMonitor.text(client);
    }

    public static String coordinates(class_310 client) {
        if (client.field_1724 == null) {
            return "XYZ: N/A";
        }
        // floor rather than an int cast, so -0.5 becomes -1 instead of 0.
        return "XYZ: "
                + (int) Math.floor(client.field_1724.method_23317())
                + " / "
                + (int) Math.floor(client.field_1724.method_23318())
                + " / "
                + (int) Math.floor(client.field_1724.method_23321());
    }

    public static String direction(class_310 client) {
        if (client.field_1724 == null) {
            return "Direction: N/A";
        }
        // Yaw is rounded and wrapped to 0..359, then split into eight 45° sectors. For example,
        // -100 becomes 260, and 260 / 45 = 5.78 rounds to 6, which is E. Likewise 350 gives 7.78,
        // which rounds to 8 and wraps to 0, which is S.
        float yaw = Math.floorMod(Math.round(client.field_1724.method_36454()), 360);
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        return "Direction: " + DIRECTIONS[index] + " (" + Math.round(yaw) + "\u00b0)";
    }

    public static String compass(class_310 client) {
        if (client.field_1724 == null) {
            return "Compass: N/A";
        }
        float yaw = Math.floorMod(Math.round(client.field_1724.method_36454()), 360);
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        // The strip before the bar is fixed text; only the trailing direction changes.
        return "Compass: W  NW  N  NE  E  | " + DIRECTIONS[index];
    }

    public static String pingHelper(class_310 client) {
        return "Ping Helper: " + PingMonitor.text(client);
    }

    public static String heldItemDurability(class_310 client) {
        if (client.field_1724 == null) {
            return "Durability: N/A";
        }
        class_1799 stack = client.field_1724.method_6047();
        if (!stack.method_7963()) {
            return "Durability: N/A";
        }
        // Only stacks for which method_7963() holds reach here. For example, method_7936() of 1561
        // and method_7919() of 61 give 1500 remaining, and 1500 × 100 / 1561 rounds to 96%.
        int remaining = stack.method_7936() - stack.method_7919();
        int percent = Math.round((remaining * 100f) / stack.method_7936());
        return "Durability: " + remaining + " (" + percent + "%)";
    }

    public static String memory(class_310 client) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free. Both used and max are divided by 1,048,576 and truncated
        // to whole MiB.
        long used = (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576L;
        long max = runtime.maxMemory() / 1_048_576L;
        return "RAM: " + used + " / " + max + " MB";
    }

    public static String session(class_310 client) {
        // nanoTime is monotonic, so changes to the wall clock do not move the session time.
        long elapsedSeconds = (System.nanoTime() - SESSION_START) / 1_000_000_000L;
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        // Reuses the text while the whole second and the format locale are unchanged, so it is
        // rebuilt at most once per second.
        if (elapsedSeconds == cachedSessionSeconds && locale.equals(cachedSessionLocale)) {
            return cachedSessionText;
        }
        // For example, 3725 s gives 1 h, 2 min, 5 s, shown as 01:02:05. Hours do not wrap, so 100
        // hours prints as 100.
        long hours = elapsedSeconds / 3600L;
        long minutes = (elapsedSeconds / 60L) % 60L;
        long seconds = elapsedSeconds % 60L;
        // The locale is passed to format, which is why it is also part of the cache key.
        cachedSessionText = String.format(locale,
                "Session: %02d:%02d:%02d",
                hours,
                minutes,
                seconds
        );
        cachedSessionSeconds = elapsedSeconds;
        cachedSessionLocale = locale;
        return cachedSessionText;
    }

    public static String totems(class_310 client) {
        return "Totems: " + count(client, class_1802.field_8288);
    }

    public static String arrows(class_310 client) {
        return "Arrows: " + count(client, class_1802.field_8107);
    }

    public static String pearls(class_310 client) {
        return "Pearls: " + count(client, class_1802.field_8634);
    }

    /**
     * Sums method_7947() over every slot from 0 to method_5439() - 1 whose stack passes
     * method_31574(item).
     */
    private static int count(class_310 client, class_1792 item) {
        if (client.field_1724 == null) {
            return 0;
        }
        int count = 0;
        for (int slot = 0; slot < client.field_1724.method_31548().method_5439(); slot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(slot);
            if (stack.method_31574(item)) {
                count += stack.method_7947();
            }
        }
        return count;
    }
}
