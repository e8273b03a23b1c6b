/*
 * Counts left and right clicks within a sliding one-second window and draws the counts as a HUD
 * label. recordClick appends timestamps to per-button deques, and rendering prunes old entries
 * before reading their sizes. Display mode, visibility, background and colour come from the shared
 * element config.
 */
package pl.elnelor.client.features.hud;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class CpsCounterModule extends AbstractHudModule {
    private static final long WINDOW_MILLIS = 1000L;
    private final Deque<Long> leftClicks = new ArrayDeque<>();
    private final Deque<Long> rightClicks = new ArrayDeque<>();
    private final ElneLorConfig.HudElementConfig config;

    public CpsCounterModule(ElneLorConfig.HudElementConfig config) {
        super("cps_counter", "elnelor.module.cps_counter", config, 6, 20);
        this.config = config;
    }

    /**
     * Button 0 counts as left and 1 as right; any other button adds nothing but still triggers
     * pruning. Nothing is recorded while the module is disabled.
     */
    public void recordClick(int button) {
        if (!isEnabled()) return;
        long now = System.currentTimeMillis();
        if (button == 0) leftClicks.addLast(now);
        else if (button == 1) rightClicks.addLast(now);
        prune(now);
    }

    @Override
    public int contentWidth(class_310 client) {
        return client.field_1772.method_1727(label());
    }

    @Override
    public int contentHeight(class_310 client) {
        return client.field_1772.field_2000;
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        // Pruning here as well lets the counts fall back toward zero on screen when no new clicks
        // arrive.
        prune(System.currentTimeMillis());
        String text = label();
        if (config.toggle("showBackground", true)) {
            // The opacity setting is scaled to at most 160 and shifted into the alpha byte; for
            // example 0.45 gives round(72) = 72, producing colour 0x48000000.
            int alpha = Math.round(config.number("backgroundOpacity", 0.45F, 0.0F, 1.0F) * 160.0F) << 24;
            GuiRenderUtils.fillRoundedRect(context, -3, -3, client.field_1772.method_1727(text) + 6, client.field_1772.field_2000 + 6, 4, alpha);
        }
        context.method_25303(client.field_1772, text, 0, 0, parseColor(config.choice("textColor", "FFFFFFFF"), 0xFFFFFFFF));
    }

    private String label() {
        String mode = config.choice("displayMode", "LEFT_RIGHT");
        // A hidden button contributes 0, so TOTAL mode then counts only the shown button.
        int left = config.toggle("showLeftClick", true) ? leftClicks.size() : 0;
        int right = config.toggle("showRightClick", true) ? rightClicks.size() : 0;
        return switch (mode) {
            case "TOTAL" -> "CPS: " + (left + right);
            case "COMPACT" -> left + " | " + right;
            default -> "LMB: " + left + " | RMB: " + right;
        };
    }

    private void prune(long now) {
        prune(leftClicks, now);
        prune(rightClicks, now);
    }

    // Drops clicks older than the counting window.
    private static void prune(Deque<Long> clicks, long now) {
        while (!clicks.isEmpty() && now - clicks.peekFirst() > WINDOW_MILLIS) clicks.removeFirst();
    }

    private static int parseColor(String value, int fallback) {
        // Parsing as long accepts eight-digit values like FFFFFFFF that overflow int; the cast
        // then keeps the low 32 bits, giving 0xFFFFFFFF.
        try { return (int) Long.parseLong(value, 16); } catch (NumberFormatException exception) { return fallback; }
    }
}
