/*
 * Stores the waypoint list as one tab-separated text value in a module config, parsing it on read
 * and rebuilding it on every change. waypointsView parses the text and caches the immutable result
 * until the raw text differs. waypoints hands callers a mutable copy to edit, and save serialises
 * that copy back, clears the cache and persists the config. addPosition and updatePosition follow
 * that read, modify, save order, tagging entries with the scope and world strings that the static
 * helpers derive from the client.
 */
package pl.elnelor.client.features.qol;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_642;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

public final class WaypointManager {
    private static final String WAYPOINTS_KEY = "entries";
    private static final String LABEL_SCALE_KEY = "labelScale";
    /**
     * The limit is enforced twice: addPosition refuses to add at this size, and save writes only
     * the first 64 entries of any longer list.
     */
    private static final int MAX_WAYPOINTS = 64;
    private static final float MIN_LABEL_SCALE = 0.5f;
    private static final float MAX_LABEL_SCALE = 2.5f;
    /**
     * Matches a backslash followed by a backslash or p, the two escape sequences that escape
     * produces, so unescape can reverse them in one pass.
     */
    private static final Pattern ESCAPED = Pattern.compile("\\\\([\\\\p])");

    private final ElneLorConfig.ModuleConfig config;
    /**
     * Raw text the cached list was parsed from; save sets it to null so the next view parses
     * again.
     */
    private String cachedWaypointsRaw;
    private List<Waypoint> cachedWaypoints = List.of();

    public WaypointManager(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    public ElneLorConfig.ModuleConfig config() {
        return config;
    }

    public float labelScale() {
        return config.number(LABEL_SCALE_KEY, 0.80F, MIN_LABEL_SCALE, MAX_LABEL_SCALE);
    }

    public void setLabelScale(float labelScale) {
        config.setNumber(LABEL_SCALE_KEY, labelScale, MIN_LABEL_SCALE, MAX_LABEL_SCALE);
        ElneLorConfigManager.getInstance().save();
    }

    /**
     * Mutable copy for callers that edit the list and then pass it to save; the list from
     * waypointsView is immutable.
     */
    public List<Waypoint> waypoints() {
        return new ArrayList<>(waypointsView());
    }

    public List<Waypoint> waypointsView() {
        String raw = config.text(WAYPOINTS_KEY, "");
        // String equality, not identity, so an unchanged config value reuses the same list object;
        // the overlay relies on that identity to skip rebuilding its labels.
        if (raw.equals(this.cachedWaypointsRaw)) {
            return this.cachedWaypoints;
        }
        List<Waypoint> result = new ArrayList<>();
        if (!raw.isBlank()) {
            // Tab-separated lines: enabled, name, scope, world, x, y, z, color; legacy lines lack scope and color.
            for (String line : raw.split("\\R")) {
                // The -1 limit keeps trailing empty fields, so a line whose last fields are empty
                // still counts as 6 or 8 parts; any other count skips the line.
                String[] parts = line.split("\t", -1);
                if (parts.length != 6 && parts.length != 8) {
                    continue;
                }
                // A non-numeric coordinate throws NumberFormatException and drops only that line;
                // a bad color does not, since parseColor falls back to the default.
                try {
                    if (parts.length == 8) {
                        result.add(new Waypoint(
                                parts[0].equals("1"),
                                unescape(parts[1]),
                                unescape(parts[2]),
                                unescape(parts[3]),
                                Integer.parseInt(parts[4]),
                                Integer.parseInt(parts[5]),
                                Integer.parseInt(parts[6]),
                                parseColor(parts[7])
                        ));
                    } else {
                        // Six-field lines get the scope legacy, which scopeName never returns, so
                        // the overlay's exact scope match leaves these entries out until
                        // updatePosition rewrites their scope.
                        result.add(new Waypoint(
                                parts[0].equals("1"),
                                unescape(parts[1]),
                                "legacy",
                                unescape(parts[2]),
                                Integer.parseInt(parts[3]),
                                Integer.parseInt(parts[4]),
                                Integer.parseInt(parts[5]),
                                Waypoint.DEFAULT_COLOR
                        ));
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        this.cachedWaypointsRaw = raw;
        // The cache holds an immutable copy, so callers of waypointsView cannot alter the cached
        // state.
        this.cachedWaypoints = List.copyOf(result);
        return this.cachedWaypoints;
    }

    public void save(List<Waypoint> waypoints) {
        StringBuilder builder = new StringBuilder();
        int saved = 0;
        for (Waypoint waypoint : waypoints) {
            // Entries past MAX_WAYPOINTS are dropped without any signal to the caller.
            if (saved >= MAX_WAYPOINTS) {
                break;
            }
            String name = sanitizeName(waypoint.name());
            // A newline goes only between entries, so the text has no trailing line break and an
            // empty list stores an empty string.
            if (!builder.isEmpty()) {
                builder.append('\n');
            }
            // %08X prints the int's full 32 bits as unsigned hex, so a negative ARGB value such as
            // 0xFF112233 is written as FF112233, which parseColor reads back through a long.
            builder.append(waypoint.enabled() ? '1' : '0')
                    .append('\t').append(escape(defaultName(name)))
                    .append('\t').append(escape(scopeOrLegacy(waypoint.scope())))
                    .append('\t').append(escape(waypoint.world()))
                    .append('\t').append(waypoint.x())
                    .append('\t').append(waypoint.y())
                    .append('\t').append(waypoint.z())
                    .append('\t').append("%08X".formatted(waypoint.color()));
            saved++;
        }
        config.setText(WAYPOINTS_KEY, builder.toString());
        // Clearing the cache forces the next waypointsView to reparse and return a new list
        // object, even when the text is unchanged.
        this.cachedWaypointsRaw = null;
        this.cachedWaypoints = List.of();
        ElneLorConfigManager.getInstance().save();
    }

    public void addCurrentPosition(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        addPosition(client, client.field_1724.method_24515(), "");
    }

    public boolean addPosition(class_310 client, class_2338 pos, String name) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) {
            return false;
        }
        List<Waypoint> waypoints = waypoints();
        if (waypoints.size() >= MAX_WAYPOINTS) {
            return false;
        }
        String safeName = sanitizeName(name);
        // A blank name becomes Waypoint N, with N counted before adding: with 3 existing entries
        // the new one is named Waypoint 4.
        waypoints.add(new Waypoint(
                true,
                safeName.isBlank() ? "Waypoint " + (waypoints.size() + 1) : safeName,
                scopeName(client),
                worldName(client),
                pos.method_10263(),
                pos.method_10264(),
                pos.method_10260(),
                Waypoint.DEFAULT_COLOR
        ));
        save(waypoints);
        return true;
    }

    public boolean isDoubleClickEnabled() {
        return config.toggle("doubleClickWaypoint", false);
    }

    public void setDoubleClickEnabled(boolean enabled) {
        config.setToggle("doubleClickWaypoint", enabled);
        ElneLorConfigManager.getInstance().save();
    }

    public void updatePosition(class_310 client, int index) {
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        List<Waypoint> waypoints = waypoints();
        if (index < 0 || index >= waypoints.size()) {
            return;
        }
        class_2338 pos = client.field_1724.method_24515();
        Waypoint waypoint = waypoints.get(index);
        // Replaces scope, world and coordinates with the current ones, so an entry from another
        // scope, or a legacy line, moves to the block position the client now reports.
        waypoints.set(index, waypoint.withScope(scopeName(client)).withPosition(worldName(client), pos.method_10263(), pos.method_10264(), pos.method_10260()));
        save(waypoints);
    }

    /**
     * The scope key separates waypoints of different servers or single-player saves, and the
     * overlay shows only entries whose scope matches exactly. A non-blank field_3761 on the
     * method_1558 result gives multiplayer: plus its trimmed value. Otherwise method_1576 supplies
     * the singleplayer: suffix.
     */
    public static String scopeName(class_310 client) {
        if (client == null) {
            return "unknown";
        }
        class_642 serverInfo = client.method_1558();
        if (serverInfo != null && serverInfo.field_3761 != null && !serverInfo.field_3761.isBlank()) {
            return "multiplayer:" + serverInfo.field_3761.trim();
        }
        if (client.method_1576() != null) {
            return "singleplayer:" + client.method_1576().method_27728().method_150();
        }
        return "singleplayer:unknown";
    }

    /**
     * Gives unknown when field_1687 is null, otherwise the string form of the method_29177 value
     * of its method_27983 key; the overlay compares this string with each waypoint's world.
     */
    public static String worldName(class_310 client) {
        if (client.field_1687 == null) {
            return "unknown";
        }
        return client.field_1687.method_27983().method_29177().toString();
    }

    /**
     * Tabs, carriage returns and newlines become spaces because they are the field and line
     * separators of the stored text.
     */
    private static String sanitizeName(String name) {
        return name == null ? "" : name.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ').trim();
    }

    private static String defaultName(String name) {
        return sanitizeName(name).isBlank() ? "Waypoint" : sanitizeName(name);
    }

    private static String scopeOrLegacy(String scope) {
        return scope == null || scope.isBlank() ? "legacy" : scope;
    }

    /**
     * Parsing as a long accepts eight hex digits above 7FFFFFFF, and the cast keeps the low 32
     * bits, so FF112233 becomes the int 0xFF112233. Unparsable text yields DEFAULT_COLOR.
     */
    private static int parseColor(String value) {
        try {
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException e) {
            return Waypoint.DEFAULT_COLOR;
        }
    }

    /**
     * Backslashes are doubled before pipes are replaced, so a pipe can never merge with an
     * existing escape: a|b is stored as a\pb, and a\b as a\\b.
     */
    private static String escape(String text) {
        return sanitizeName(text).replace("\\", "\\\\").replace("|", "\\p");
    }

    private static String unescape(String text) {
        return ESCAPED.matcher(text).replaceAll(match -> match.group(1).equals("p") ? "|" : "\\\\");
    }

}
