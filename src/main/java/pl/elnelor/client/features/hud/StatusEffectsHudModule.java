/*
 * Lays out and draws a HUD list of the player's effects, each shown as an icon beside a title line
 * and a duration line, stacked vertically or placed in a row depending on the displayMode choice.
 * The private entries method builds and caches the sorted EffectEntry list, and the sizing and
 * drawing methods all read it. This keeps measured width, height and drawn positions in agreement.
 * The editor variants enlarge the box to at least 116 by 24 and draw a placeholder when no entries
 * exist.
 */
package pl.elnelor.client.features.hud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1293;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_746;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class StatusEffectsHudModule extends AbstractHudModule {
    /**
     * Pixels between neighbouring entries; the size methods and the drawing loop must use the same
     * value or backgrounds drift from the measured box.
     */
    private static final int ENTRY_GAP = 4;
    private static final int TEXT_GAP = 5;

    private final ElneLorConfig.HudElementConfig config;
    private class_746 cachedPlayer;
    /**
     * Reset together with cachedPlayer whenever no player exists, so a stale list is never reused.
     */
    private int cachedPlayerAge = Integer.MIN_VALUE;
    /**
     * Bit set of the options that shaped the cached titles and sizes: showAmplifier is 1,
     * showDuration is 2 and compact is 4.
     */
    private int cachedOptions;
    private List<EffectEntry> cachedEntries = List.of();

    public StatusEffectsHudModule(ElneLorConfig.HudElementConfig config) {
        super("status_effects_hud", "elnelor.module.status_effects_hud", config, 6, 278);
        this.config = config;
    }

    public boolean replacesVanillaOverlay() {
        return isEnabled();
    }

    @Override
    public int contentWidth(class_310 client) {
        List<EffectEntry> entries = entries(client);
        if (horizontal()) {
            int width = 0;
            for (EffectEntry entry : entries) {
                width += entry.width();
            }
            // Example: widths 60, 70 and 80 in a row give 210 plus 2 gaps of 4, so 218.
            return width + Math.max(0, entries.size() - 1) * ENTRY_GAP;
        }

        int width = 0;
        for (EffectEntry entry : entries) {
            width = Math.max(width, entry.width());
        }
        return width;
    }

    @Override
    public int contentHeight(class_310 client) {
        int count = entries(client).size();
        // Returning early avoids a negative gap term from count minus one.
        if (count == 0) {
            return 0;
        }
        if (horizontal()) {
            return entryHeight();
        }
        // Example: three non-compact vertical entries give 3*22 + 2*4 = 74.
        return count * entryHeight() + (count - 1) * ENTRY_GAP;
    }

    @Override
    public int editorContentWidth(class_310 client) {
        // The 116 by 24 minimum matches the placeholder rectangle drawn when the list is empty.
        return Math.max(116, contentWidth(client));
    }

    @Override
    public int editorContentHeight(class_310 client) {
        return Math.max(24, contentHeight(client));
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        renderEntries(context, client, entries(client));
    }

    @Override
    public void renderInEditor(class_332 context, class_310 client) {
        // Translation and scale apply only between this push and the matching pop below.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x(), y());
        context.method_51448().scale(scale(), scale());

        List<EffectEntry> entries = entries(client);
        if (entries.isEmpty()) {
            GuiRenderUtils.fillRoundedRect(context, -3, -3, 116, 24, GuiRenderUtils.RADIUS_SMALL, 0x70000000);
            context.method_25303(client.field_1772, "No active effects", 5, 5, 0xFFB8C5D8);
        } else {
            renderEntries(context, client, entries);
        }

        context.method_51448().popMatrix();
    }

    private void renderEntries(class_332 context, class_310 client, List<EffectEntry> entries) {
        if (entries.isEmpty()) {
            return;
        }

        int textColor = parseColor(config.choice("textColor", "FFFFFFFF"), 0xFFFFFFFF);
        // Keeps the text colour's RGB but forces alpha 0xB0, dimming the duration line.
        int secondaryColor = 0xB0000000 | (textColor & 0x00FFFFFF);
        boolean showBackground = config.toggle("showBackground", true);
        // Opacity scales to alpha 0 to 180; 0.45 rounds to 81, giving 0x51000000.
        int backgroundAlpha = Math.round(config.number("backgroundOpacity", 0.45F, 0.0F, 1.0F) * 180.0F) << 24;

        int x = 0;
        int y = 0;
        for (EffectEntry entry : entries) {
            if (showBackground) {
                // The background pads the entry by 3 pixels on each side.
                GuiRenderUtils.fillRoundedRect(context, x - 3, y - 3, entry.width() + 6, entryHeight() + 6, GuiRenderUtils.RADIUS_SMALL, backgroundAlpha);
            }
            context.method_52706(
                class_10799.field_56883,
                class_329.method_71644(entry.effect().method_5579()),
                x,
                y + (entryHeight() - iconSize()) / 2,
                iconSize(),
                iconSize()
            );

            int textX = x + iconSize() + TEXT_GAP;
            context.method_25303(client.field_1772, entry.title(), textX, y, textColor);
            // The duration line sits one pixel below the title, offset by the text renderer's
            // field_2000.
            context.method_25303(client.field_1772, entry.duration(), textX, y + client.field_1772.field_2000 + 1, secondaryColor);

            if (horizontal()) {
                x += entry.width() + ENTRY_GAP;
            } else {
                y += entryHeight() + ENTRY_GAP;
            }
        }
    }

    private List<EffectEntry> entries(class_310 client) {
        // With no player, the cache is cleared so a later player cannot match old state.
        if (client.field_1724 == null) {
            cachedPlayer = null;
            cachedPlayerAge = Integer.MIN_VALUE;
            cachedEntries = List.of();
            return List.of();
        }

        boolean showAmplifier = config.toggle("showAmplifier", true);
        boolean showDuration = config.toggle("showDuration", true);
        // Entries are rebuilt at most once per player tick, or when display options change.
        int options = (showAmplifier ? 1 : 0) | (showDuration ? 2 : 0) | (compact() ? 4 : 0);
        if (
            cachedPlayer == client.field_1724
                && cachedPlayerAge == client.field_1724.field_6012
                && cachedOptions == options
        ) {
            return cachedEntries;
        }

        // The effects are copied into a new list so sorting never reorders the player's own
        // collection.
        List<class_1293> effects = new ArrayList<>(client.field_1724.method_6026());
        effects.sort(Comparator.comparing(effect -> effect.method_5579().comp_349().method_5560().getString()));

        List<EffectEntry> result = new ArrayList<>(effects.size());
        for (class_1293 effect : effects) {
            String name = effect.method_5579().comp_349().method_5560().getString();
            String level = showAmplifier ? amplifier(effect.method_5578()) : "";
            String title = name + level;
            String duration = showDuration ? duration(effect.method_5584()) : "";
            // An entry is as wide as its wider text line, plus the icon and TEXT_GAP added below.
            int textWidth = Math.max(client.field_1772.method_1727(title), client.field_1772.method_1727(duration));
            result.add(new EffectEntry(effect, title, duration, iconSize() + TEXT_GAP + textWidth));
        }
        cachedPlayer = client.field_1724;
        cachedPlayerAge = client.field_1724.field_6012;
        cachedOptions = options;
        // The unmodifiable copy is handed straight to callers, who therefore cannot alter the
        // cache.
        cachedEntries = List.copyOf(result);
        return cachedEntries;
    }

    private boolean horizontal() {
        // Only an exact HORIZONTAL lays entries in a row; COMPACT and unknown values stack
        // vertically.
        return config.choice("displayMode", "VERTICAL").equals("HORIZONTAL");
    }

    private boolean compact() {
        return config.choice("displayMode", "VERTICAL").equals("COMPACT");
    }

    private int iconSize() {
        return compact() ? 14 : 18;
    }

    private int entryHeight() {
        return compact() ? 20 : 22;
    }

    /**
     * The value is zero-based, so 0 adds nothing and 5 falls to the default, giving " 6".
     */
    private static String amplifier(int value) {
        return switch (value) {
            case 0 -> "";
            case 1 -> " II";
            case 2 -> " III";
            case 3 -> " IV";
            case 4 -> " V";
            default -> " " + (value + 1);
        };
    }

    private static String duration(int ticks) {
        // Negative counts or more than 720000 ticks (ten hours at 20 per second) show as infinite;
        // 1250 ticks give 62 seconds, shown as "1:02".
        if (ticks < 0 || ticks > 20 * 60 * 60 * 10) {
            return "∞";
        }
        int seconds = Math.max(0, ticks / 20);
        return "%d:%02d".formatted(seconds / 60, seconds % 60);
    }

    private static int parseColor(String value, int fallback) {
        try {
            // Parsing as long lets eight-digit ARGB values above the int range work: FFFFFFFF
            // casts to -1, which is 0xFFFFFFFF; non-hex text uses the fallback.
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Holds an effect with its preformatted title and duration and its total pixel width, fixed
     * when the cache is rebuilt.
     */
    private record EffectEntry(class_1293 effect, String title, String duration, int width) {
    }
}
