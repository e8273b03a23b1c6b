// Stand-in for Minecraft's class_1297 (Entity): plain position, rotation, size and flags that the host sets.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    public final class_1299<?> type;
    public class_1937 world;
    public UUID uuid = UUID.randomUUID();
    public double x, y, z;
    public double prevX, prevY, prevZ;
    public float yaw, pitch;
    public float width, height, eyeHeight;
    public boolean sneaking, invisible, removed;
    public class_2561 customName;
    public int field_6012;
    // What a raycast from this entity hits; there are no blocks to trace, so the host sets it.
    public class_239 raycastTarget;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.width = type.width;
        this.height = type.height;
        this.eyeHeight = type.height * 0.85F;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public boolean method_5715() { return sneaking; }
    public UUID method_5667() { return uuid; }
    public class_2561 method_5797() { return customName; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_73183() { return world; }
    public boolean method_5805() { return !removed; }
    /**
     * The player argument is ignored in this stub, while Minecraft lets a spectator, or a teammate
     * who can see invisible friends, see an invisible entity.
     */
    public boolean method_5756(class_1657 player) { return invisible; }

    public class_238 method_5829() {
        double half = width / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + height, z + half);
    }

    public class_243 method_30950(float tickProgress) {
        return new class_243(prevX + (x - prevX) * tickProgress, prevY + (y - prevY) * tickProgress, prevZ + (z - prevZ) * tickProgress);
    }

    public class_243 method_33571() { return new class_243(x, y + eyeHeight, z); }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * All three arguments are ignored in this stub, unlike Minecraft, where this traces blocks
     * from the camera out to maxDistance.
     */
    public class_239 method_5745(double maxDistance, float tickProgress, boolean includeFluids) {
        return raycastTarget;
    }
}
