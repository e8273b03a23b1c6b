/*
 * Crosshair reaction modes; next steps through them and wraps from SCALE_UP to OFF.
 */
package pl.elnelor.client.config;

public enum CrosshairReactionMode {
    OFF,
    COLOR_CHANGE,
    PULSE,
    SCALE_UP;

    public CrosshairReactionMode next() {
        CrosshairReactionMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
