/*
 * Shows a name-and-health label for the class_1308 reached through client.field_1765, and an empty
 * label whenever the checks in label fail. label caches the last name, health, maximum and
 * language, so the string is rebuilt only when one of them changes. contentWidth, contentHeight
 * and renderContent each call label. In the editor, an empty label is replaced by a fixed sample
 * so the element stays visible and can be placed.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_1308;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.gui.GuiRenderUtils;

public final class MobHealthModule extends AbstractHudModule {
    /**
     * Kept here for drawLabel's lookups of background, opacity and text colour.
     */
    private final ElneLorConfig.HudElementConfig config;
    /**
     * Cache inputs, compared on each label call to decide whether cachedLabel must be rebuilt.
     */
    private class_2561 cachedName;
    private class_2477 cachedLanguage;
    private float cachedHealth;
    private float cachedMaximum;
    private String cachedLabel = "";

    public MobHealthModule(ElneLorConfig.HudElementConfig config) {
        super("mob_health", "elnelor.module.mob_health", config, 6, 292);
        this.config = config;
    }

    @Override
    public int contentWidth(class_310 client) {
        return client.field_1772.method_1727(label(client));
    }

    @Override
    public int contentHeight(class_310 client) {
        // Zero height while there is nothing to show, so the hidden element takes no vertical
        // space.
        return label(client).isEmpty() ? 0 : client.field_1772.field_2000;
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        drawLabel(context, client, label(client));
    }

    @Override
    public int editorContentWidth(class_310 client) {
        return client.field_1772.method_1727(editorLabel(client));
    }

    @Override
    public int editorContentHeight(class_310 client) {
        // Always one line tall, because editorLabel never returns an empty string.
        return client.field_1772.field_2000;
    }

    @Override
    public void renderInEditor(class_332 context, class_310 client) {
        // Applies the translation by x(), y() and the scale itself, then draws editorLabel instead
        // of the live label.
        context.method_51448().pushMatrix();
        context.method_51448().translate(x(), y());
        context.method_51448().scale(scale(), scale());
        drawLabel(context, client, editorLabel(client));
        context.method_51448().popMatrix();
    }

    private String label(class_310 client) {
        // Empty when client.field_1724 or client.field_1687 is null, when client.field_1755 is
        // set, when the hit is not a class_3966 on a class_1308, or when the mob fails
        // method_5805() or passes method_5756(client.field_1724).
        if (client.field_1724 == null
                || client.field_1687 == null
                || client.field_1755 != null
                || !(client.field_1765 instanceof class_3966 hit)
                || !(hit.method_17782() instanceof class_1308 mob)
                || !mob.method_5805()
                || mob.method_5756(client.field_1724)) {
            return "";
        }

        class_2561 name = mob.method_5797();
        // When method_5797() returns null, the name comes from method_5864().method_5897().
        if (name == null) name = mob.method_5864().method_5897();
        float health = mob.method_6032();
        float maximum = mob.method_6063();
        class_2477 language = class_2477.method_10517();
        // Language is compared by reference, so a different language instance rebuilds the label
        // even when the name and health match.
        if (!name.equals(cachedName)
                || health != cachedHealth
                || maximum != cachedMaximum
                || language != cachedLanguage) {
            cachedName = name.method_27661();
            cachedLanguage = language;
            cachedHealth = health;
            cachedMaximum = maximum;
            // For example, a name "Zombie" with health 18.0 and maximum 20.0 produces "Zombie
            // 18/20".
            cachedLabel = name.getString() + " " + formatHealth(health) + "/" + formatHealth(maximum);
        }
        return cachedLabel;
    }

    private String editorLabel(class_310 client) {
        String current = label(client);
        return current.isEmpty()
                ? class_2561.method_43471("entity.minecraft.zombie").getString() + " 18/20"
                : current;
    }

    private void drawLabel(class_332 context, class_310 client, String label) {
        if (label.isEmpty()) return;
        if (config.toggle("showBackground", true)) {
            // Opacity 0..1 is scaled by 160 rather than 255, so full opacity gives alpha 160. The
            // default 0.45 gives 72, which is 0x48000000.
            int alpha = Math.round(config.number("backgroundOpacity", 0.45f, 0.0f, 1.0f) * 160.0f) << 24;
            // The fill extends 3 px beyond the text on each side, so it reaches outside the
            // content bounds.
            GuiRenderUtils.fillRoundedRect(context, -3, -3, client.field_1772.method_1727(label) + 6, client.field_1772.field_2000 + 6, 4, alpha);
        }

        int color;
        try {
            // Parsed as long so eight-digit ARGB values fit before the cast; a value that does not
            // parse falls back to opaque white.
            color = (int) Long.parseLong(config.choice("textColor", "FFFFFFFF"), 16);
        } catch (NumberFormatException exception) {
            color = 0xFFFFFFFF;
        }
        context.method_25303(client.field_1772, label, 0, 0, color);
    }

    /**
     * Non-finite values print "?", negative values clamp to 0, and a trailing ".0" is dropped. So
     * 20.0 prints as "20", 7.5 as "7.5", and -2 as "0".
     */
    static String formatHealth(float health) {
        if (!Float.isFinite(health)) return "?";
        String number = Float.toString(Math.max(0.0f, health));
        return number.endsWith(".0") ? number.substring(0, number.length() - 2) : number;
    }
}
