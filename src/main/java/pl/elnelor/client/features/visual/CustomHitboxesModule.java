/*
 * Outlines the bounding boxes of nearby entities in the world, hooked into the world render event
 * that runs before debug rendering. onInitializeClient registers a callback that reads every
 * setting once per frame, then either draws only the entity under a class_3966 hit result or scans
 * every entity from field_1687.method_18112(). shouldRender filters by identity, type,
 * method_5805, horizontal distance and entity kind; drawEntityBox shifts each box to the
 * interpolated position relative to the camera, switching to the reachable color and width when
 * canHitNow passes. Settings come from a generic module config through string-keyed toggle, number
 * and choice lookups with defaults.
 */
package pl.elnelor.client.features.visual;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1429;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9974;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class CustomHitboxesModule implements ClientModule {
    /**
     * Generic settings store; the accessors at the end read values from it by string key, passing
     * a default and, for numbers, a minimum and maximum.
     */
    private final ElneLorConfig.ModuleConfig config;

    public CustomHitboxesModule(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    @Override public String id() { return "custom_hitboxes"; }
    @Override public class_2561 displayName() { return class_2561.method_43471("elnelor.module.custom_hitboxes"); }
    @Override public class_2561 description() { return class_2561.method_43471("elnelor.module.custom_hitboxes.desc"); }
    @Override public ModuleCategory category() { return ModuleCategory.VISUAL; }
    @Override public boolean isEnabled() { return config.isEnabled(); }

    @Override
    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        ElneLorConfigManager.getInstance().save();
    }

    @Override
    public void onInitializeClient() {
        // Call this once; on each frame the callback returns early while the module is off, while
        // field_1687 or field_1724 is null, or when the context has no consumers.
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register((WorldRenderContext context) -> {
            if (!isEnabled()) return;

            class_310 client = class_310.method_1551();
            if (client.field_1687 == null || client.field_1724 == null) return;

            // Used in drawEntityBox to turn world coordinates into camera-relative ones.
            class_243 camera = client.field_1773.method_19418().method_71156();
            float tickProgress = client.method_61966().method_60637(false);
            class_4597 consumers = context.consumers();
            if (consumers == null) return;

            class_4588 consumer = consumers.method_73477(class_12249.method_76015());
            float normalLineWidth = lineWidth();
            // The option value from method_42503 is multiplied by 16, so 12 gives 192;
            // shouldRender compares against its square, which avoids a square root.
            double maximumDistance = client.field_1690.method_42503().method_41753() * 16.0;
            double maximumDistanceSquared = maximumDistance * maximumDistance;
            boolean renderPlayers = showPlayers();
            boolean renderAnimals = showAnimals();
            boolean renderMobs = showMobs();
            boolean useReachHighlight = highlightReachable();
            int normalColor = color();
            float normalAlpha = alpha();
            int hitColor = reachableColor();
            float hitLineWidth = reachableLineWidth();
            float maximumHitDistance = hitReachDistance();
            // Squared once here, so a reach of 3.2 becomes about 10.24 for the comparison in
            // canHitNow.
            double maximumHitDistanceSquared = maximumHitDistance * maximumHitDistance;

            consumer.method_75298(normalLineWidth);

            // In this mode only the targeted entity can be drawn, and it still passes through
            // shouldRender, so a target of a hidden kind or out of range draws nothing; the return
            // skips the full scan.
            if (onlyWhenLookingAtEntity()) {
                class_239 hitResult = client.field_1765;
                if (hitResult instanceof class_3966 hit
                        && hit.method_17783() == class_239.class_240.field_1331
                        && shouldRender(client, hit.method_17782(), maximumDistanceSquared, renderPlayers, renderAnimals, renderMobs)) {
                    drawEntityBox(client, context.matrices(), consumer, hit.method_17782(), camera, tickProgress,
                            useReachHighlight, normalLineWidth, normalColor, normalAlpha, hitColor, hitLineWidth, maximumHitDistanceSquared);
                }
                return;
            }

            // Otherwise every entity is tested each frame, so the cost grows with the entity
            // count.
            for (class_1297 entity : client.field_1687.method_18112()) {
                if (shouldRender(client, entity, maximumDistanceSquared, renderPlayers, renderAnimals, renderMobs)) {
                    drawEntityBox(client, context.matrices(), consumer, entity, camera, tickProgress,
                            useReachHighlight, normalLineWidth, normalColor, normalAlpha, hitColor, hitLineWidth, maximumHitDistanceSquared);
                }
            }
        });
    }

    private static boolean shouldRender(class_310 client, class_1297 entity, double maximumDistanceSquared, boolean showPlayers, boolean showAnimals, boolean showMobs) {
        // Rejects the entity in field_1724 itself, anything that is not a class_1309, and any
        // entity for which method_5805 is false.
        if (entity == client.field_1724 || !(entity instanceof class_1309) || !entity.method_5805()) {
            return false;
        }

        double horizontalX = client.field_1724.method_23317() - entity.method_23317();
        double horizontalZ = client.field_1724.method_23321() - entity.method_23321();
        // Only X and Z count, so a height difference never excludes an entity; dx 150 and dz 120
        // give 36900, just over the 36864 of a 192 limit, so that entity is skipped.
        if (horizontalX * horizontalX + horizontalZ * horizontalZ > maximumDistanceSquared) {
            return false;
        }

        // Checked in this order, so a class_1657 is judged only by showPlayers, and a class_1309
        // matching none of the three kinds is never drawn.
        if (entity instanceof class_1657) return showPlayers;
        if (entity instanceof class_1429) return showAnimals;
        if (entity instanceof class_1308) return showMobs;
        return false;
    }

    private static void drawEntityBox(
            class_310 client,
            class_4587 matrices,
            class_4588 consumer,
            class_1297 entity,
            class_243 camera,
            float tickProgress,
            boolean highlightReachable,
            float lineWidth,
            int color,
            float alpha,
            int reachableColor,
            float reachableLineWidth,
            double maximumHitDistanceSquared
    ) {
        // Reachable only when highlighting is on and canHitNow confirms this entity is the current
        // target within reach.
        boolean reachable = highlightReachable && canHitNow(client, entity, maximumHitDistanceSquared);
        consumer.method_75298(reachable ? reachableLineWidth : lineWidth);
        class_243 renderedPosition = entity.method_30950(tickProgress);
        // Shifting the box by the interpolated position minus the current one lets it follow
        // motion between ticks; subtracting the camera then makes it camera-relative.
        class_238 box = entity.method_5829()
                .method_989(
                        renderedPosition.field_1352 - entity.method_23317(),
                        renderedPosition.field_1351 - entity.method_23318(),
                        renderedPosition.field_1350 - entity.method_23321()
                )
                .method_989(-camera.field_1352, -camera.field_1351, -camera.field_1350);
        // Reachable boxes use at least 0.90 alpha: alpha 0.65 puts 166 in the top byte normally
        // and 230 when reachable, with the chosen color's low 24 bits below.
        class_9974.method_62296(
                matrices,
                consumer,
                class_259.method_1078(box),
                0.0D,
                0.0D,
                0.0D,
                Math.round((reachable ? Math.max(alpha, 0.90f) : alpha) * 255.0f) << 24 | (reachable ? reachableColor : color) & 0xFFFFFF,
                reachable ? reachableLineWidth : lineWidth
        );
    }

    private static boolean canHitNow(class_310 client, class_1297 entity, double maximumHitDistanceSquared) {
        class_239 hitResult = client.field_1765;
        // Requires a class_3966 of type field_1331 pointing at this same entity, plus a non-null
        // field_1724; reach is then checked by method_5858 against the squared limit, not the
        // horizontal test used in shouldRender.
        if (!(hitResult instanceof class_3966 hit)
                || hit.method_17783() != class_239.class_240.field_1331
                || hit.method_17782() != entity
                || client.field_1724 == null) {
            return false;
        }
        return client.field_1724.method_5858(entity) <= maximumHitDistanceSquared;
    }

    public boolean showPlayers() { return config.toggle("showPlayers", true); }
    public boolean showAnimals() { return config.toggle("showAnimals", true); }
    public boolean showMobs() { return config.toggle("showMobs", false); }
    public boolean onlyWhenLookingAtEntity() { return config.toggle("onlyWhenLookingAtEntity", true); }
    /**
     * A hex string that is not valid, for example one with a leading '#', falls back to the same
     * default color.
     */
    public int color() { return parseColor(config.choice("color", "FF3A9BFF"), 0xFF3A9BFF); }
    public float alpha() { return config.number("alpha", 0.65f, 0.10f, 1.00f); }
    public float lineWidth() { return config.number("lineWidth", 1.0f, 1.0f, 6.0f); }
    public boolean doNotRenderThroughWalls() { return config.toggle("doNotRenderThroughWalls", true); }
    public boolean highlightReachable() { return config.toggle("highlightReachable", true); }
    public int reachableColor() { return parseColor(config.choice("reachableColor", "FF44D17A"), 0xFF44D17A); }
    public float reachableLineWidth() { return config.number("reachableLineWidth", 2.0f, 1.0f, 8.0f); }
    public float hitReachDistance() { return config.number("hitReachDistance", 3.2f, 2.0f, 6.0f); }

    private static int parseColor(String value, int fallback) {
        try {
            // Parsing as long lets eight-digit values with the top bit set, such as FF3A9BFF,
            // succeed; the cast keeps the low 32 bits, giving 0xFF3A9BFF.
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }
}
