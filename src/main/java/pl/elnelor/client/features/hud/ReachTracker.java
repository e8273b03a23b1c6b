/*
 * Stores the distance from the player's eye point to a point built from the target's bounding box
 * at the last recorded hit. text shows this distance for ten seconds after the hit and N/A
 * otherwise.
 */
package pl.elnelor.client.features.hud;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

public final class ReachTracker {
    private static final long DISPLAY_MILLIS = 10_000L;

    private double lastReach;
    private long lastHitTime;
    private String cachedText;

    public void recordHit(class_1657 player, class_1297 target) {
        class_243 eye = player.method_33571();
        class_238 box = target.method_5829();
        // Each eye coordinate is passed with the box's two bounds on that axis through
        // class_3532.method_15350. The results form the point that the distance is measured to.
        double closestX = class_3532.method_15350(eye.field_1352, box.field_1323, box.field_1320);
        double closestY = class_3532.method_15350(eye.field_1351, box.field_1322, box.field_1325);
        double closestZ = class_3532.method_15350(eye.field_1350, box.field_1321, box.field_1324);
        lastReach = eye.method_1022(new class_243(closestX, closestY, closestZ));
        lastHitTime = System.currentTimeMillis();
        // Cleared so that the next text call formats the new reach.
        cachedText = null;
    }

    public String text() {
        // A lastHitTime of 0 means no hit has been recorded, and hits older than 10 s also show
        // N/A.
        if (lastHitTime == 0L || System.currentTimeMillis() - lastHitTime > DISPLAY_MILLIS) {
            return "Reach: N/A";
        }
        if (cachedText == null) {
            // Locale.ROOT keeps the decimal separator a dot, with two decimals, whatever the
            // default locale is.
            cachedText = String.format(Locale.ROOT, "Reach: %.2f m", lastReach);
        }
        return cachedText;
    }
}
