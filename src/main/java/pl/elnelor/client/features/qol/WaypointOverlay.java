/*
 * Draws floating HUD labels for the nearest enabled waypoints of the current world and scope. A
 * HUD render callback calls renderLabels each frame. updateLabels rebuilds the sorted, capped
 * label list only when the waypoint list object, the player's block position, the scope, the world
 * or the format locale changes. Projection to screen coordinates runs every frame because the
 * camera can move without any of those changing, and drawLabel paints each projected label at the
 * manager's label scale.
 */
package pl.elnelor.client.features.qol;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import pl.elnelor.client.gui.GuiRenderUtils;

public final class WaypointOverlay {
    /**
     * Only the nearest 12 matching waypoints get labels, chosen after sorting by distance.
     */
    private static final int MAX_RENDERED_WAYPOINTS = 12;

    private final WaypointModule module;
    /**
     * Compared by identity with the result of waypointsView, which stays the same object until the
     * stored text changes or save runs.
     */
    private List<Waypoint> cachedWaypoints;
    private class_2338 cachedPlayerPos;
    private String cachedScope;
    private String cachedWorld;
    private Locale cachedLocale;
    private List<WaypointLabel> cachedLabels = List.of();

    public WaypointOverlay(WaypointModule module) {
        this.module = module;
    }

    public void initializeRenderer() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            // Drawing is skipped when the module is off, when field_1724 or field_1687 is null, or
            // when field_1690.field_1842 is set.
            if (!this.module.isEnabled() || client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
                return;
            }
            this.renderLabels(context, client);
        });
    }

    private void renderLabels(class_332 ctx, class_310 client) {
        String scope = WaypointManager.scopeName(client);
        String world = WaypointManager.worldName(client);
        class_2338 playerPos = client.field_1724.method_24515();
        // Labels are refreshed before the loop so the texts and the distance order match the
        // current position.
        this.updateLabels(playerPos, scope, world);
        class_4184 camera = client.field_1773.method_19418();
        class_243 cameraPos = camera.method_71156();
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        float scale = this.module.manager().labelScale();

        for (WaypointLabel label : this.cachedLabels) {
            ScreenPoint point = project(label.waypoint(), client, cameraPos, width, height);
            if (point == null) {
                continue;
            }
            drawLabel(ctx, client, label, point, scale);
        }
    }

    private void updateLabels(class_2338 playerPos, String scope, String world) {
        List<Waypoint> waypoints = this.module.manager().waypointsView();
        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        if (waypoints == this.cachedWaypoints
                && playerPos.equals(this.cachedPlayerPos)
                && scope.equals(this.cachedScope)
                && world.equals(this.cachedWorld)
                && locale.equals(this.cachedLocale)) {
            return;
        }

        List<Waypoint> visible = new ArrayList<>();
        for (Waypoint waypoint : waypoints) {
            if (waypoint.enabled() && waypoint.world().equals(world) && waypoint.scope().equals(scope)) {
                visible.add(waypoint);
            }
        }
        // Squared distance gives the same order as true distance without a square root per
        // comparison.
        visible.sort(Comparator.comparingDouble(waypoint -> distanceSquared(playerPos, waypoint)));

        int rendered = Math.min(MAX_RENDERED_WAYPOINTS, visible.size());
        List<WaypointLabel> labels = new ArrayList<>(rendered);
        for (int i = 0; i < rendered; i++) {
            Waypoint waypoint = visible.get(i);
            // The shown distance is rounded from the block offsets: offsets 3, 0, 4 give sqrt(25)
            // = 5, shown as name [5m]. The FORMAT locale shapes these numbers, which is why the
            // locale is part of the cache key.
            String title = String.format(locale, "%s [%dm]", waypoint.name(), Math.round(Math.sqrt(distanceSquared(playerPos, waypoint))));
            String pos = String.format(locale, "X %d Y %d Z %d", waypoint.x(), waypoint.y(), waypoint.z());
            labels.add(new WaypointLabel(waypoint, class_2561.method_43470(title), class_2561.method_43470(pos)));
        }
        this.cachedLabels = List.copyOf(labels);
        this.cachedWaypoints = waypoints;
        this.cachedPlayerPos = playerPos.method_10062();
        this.cachedScope = scope;
        this.cachedWorld = world;
        this.cachedLocale = locale;
    }

    private static ScreenPoint project(Waypoint waypoint, class_310 client, class_243 cameraPos, int screenWidth, int screenHeight) {
        class_243 projectionTarget = projectionTarget(waypoint, cameraPos);
        if (projectionTarget == null) {
            return null;
        }

        class_243 projected = client.field_1773.method_70778(projectionTarget);
        // Rejects non-finite results and points outside -1..1 horizontally or vertically, or
        // outside 0..1 in depth, which drops waypoints behind the camera or off screen.
        if (!Double.isFinite(projected.field_1352) || !Double.isFinite(projected.field_1351) || !Double.isFinite(projected.field_1350)
                || projected.field_1350 < 0.0D || projected.field_1350 > 1.0D
                || projected.field_1352 < -1.0D || projected.field_1352 > 1.0D
                || projected.field_1351 < -1.0D || projected.field_1351 > 1.0D) {
            return null;
        }

        // Maps normalized coordinates to pixels, flipping y because screen y grows downward: (0,
        // 0) on a 1920 by 1080 screen lands at (960, 540), and (1, 1) at (1920, 0).
        return new ScreenPoint((projected.field_1352 + 1.0D) * screenWidth / 2.0D, (1.0D - projected.field_1351) * screenHeight / 2.0D);
    }

    // Pulls the target to a fixed distance from the camera so far waypoints still project inside the depth range.
    static class_243 projectionTarget(Waypoint waypoint, class_243 cameraPos) {
        // Aims at the horizontal center of the block, x + 0.5 and z + 0.5, at the waypoint's own
        // y.
        class_243 direction = new class_243(waypoint.x() + 0.5D, waypoint.y(), waypoint.z() + 0.5D).method_1020(cameraPos);
        double distance = direction.method_1033();
        if (distance < 0.000001D) {
            return null;
        }
        // Rescales the direction to length 16, so a waypoint 160 blocks due east projects from a
        // point 16 blocks east, with the same screen position. A camera almost on the target gets
        // null, since the direction has no length to scale.
        return cameraPos.method_1019(direction.method_1021(16.0D / distance));
    }

    private static void drawLabel(class_332 ctx, class_310 client, WaypointLabel label, ScreenPoint point, float scale) {
        class_2561 name = label.title();
        class_2561 pos = label.coords();
        int nameWidth = client.field_1772.method_1727(name.getString());
        int posWidth = client.field_1772.method_1727(pos.getString());
        // Adds 24 pixels of horizontal padding around the wider of the two text lines.
        int labelWidth = Math.max(nameWidth, posWidth) + 24;
        int labelHeight = 34;
        // OR-ing in 0xFF000000 forces full opacity whatever alpha the stored color has.
        int textColor = 0xFF000000 | label.waypoint().color();
        // Negative half-size offsets put the box around the origin, which translate then moves to
        // the projected point, so scale grows the label around that point.
        int left = -labelWidth / 2;
        int top = -labelHeight / 2;
        // This pushMatrix is matched by the popMatrix at the end, so later HUD drawing is not
        // translated or scaled.
        ctx.method_51448().pushMatrix();
        ctx.method_51448().translate((float) point.x(), (float) point.y());
        ctx.method_51448().scale(scale, scale);
        GuiRenderUtils.fillRoundedRect(ctx, left, top, labelWidth, labelHeight, 9, 0xAA05070B);
        GuiRenderUtils.outlineRoundedRect(ctx, left, top, labelWidth, labelHeight, textColor);
        // A second outline inset by one pixel makes the border two pixels thick.
        GuiRenderUtils.outlineRoundedRect(ctx, left + 1, top + 1, labelWidth - 2, labelHeight - 2, textColor);
        // The title is drawn in white (-1 is 0xFFFFFFFF) and the coordinates below it in the
        // waypoint color, both at x 0.
        ctx.method_27534(client.field_1772, name, 0, top + 7, -1);
        ctx.method_27534(client.field_1772, pos, 0, top + 20, textColor);
        ctx.method_51448().popMatrix();
    }

    /**
     * Uses the block position's integer coordinates against the waypoint's, without the half-block
     * offset that projectionTarget adds.
     */
    private static double distanceSquared(class_2338 playerPos, Waypoint waypoint) {
        double dx = (double) playerPos.method_10263() - waypoint.x();
        double dy = (double) playerPos.method_10264() - waypoint.y();
        double dz = (double) playerPos.method_10260() - waypoint.z();
        return dx * dx + dy * dy + dz * dz;
    }

    private record ScreenPoint(double x, double y) {
    }

    /**
     * Holds prebuilt text components so each frame reuses them until updateLabels builds a new
     * list.
     */
    private record WaypointLabel(Waypoint waypoint, class_2561 title, class_2561 coords) {
    }

}
