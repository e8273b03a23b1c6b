/*
 * Immutable waypoint whose with* methods each return a new copy with one part replaced, leaving
 * the original unchanged.
 */
package pl.elnelor.client.features.qol;

public record Waypoint(boolean enabled, String name, String scope, String world,
                       int x, int y, int z, int color) {
    public static final int DEFAULT_COLOR = 0xFF44D17A;
    public Waypoint withEnabled(boolean value) {
        return new Waypoint(value, name, scope, world, x, y, z, color);
    }

    public Waypoint withName(String value) {
        // Null becomes an empty name; the other with* methods pass their arguments through
        // unchanged, null included.
        return new Waypoint(enabled, value == null ? "" : value, scope, world, x, y, z, color);
    }

    public Waypoint withPosition(String valueWorld, int valueX, int valueY, int valueZ) {
        // World and coordinates are replaced together.
        return new Waypoint(enabled, name, scope, valueWorld, valueX, valueY, valueZ, color);
    }

    public Waypoint withScope(String valueScope) {
        return new Waypoint(enabled, name, valueScope, world, x, y, z, color);
    }

    public Waypoint withColor(int valueColor) {
        return new Waypoint(enabled, name, scope, world, x, y, z, valueColor);
    }
}
