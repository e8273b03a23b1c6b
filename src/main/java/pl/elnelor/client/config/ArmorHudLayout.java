/*
 * Two armor HUD layouts; next toggles between HORIZONTAL and VERTICAL.
 */
package pl.elnelor.client.config;

public enum ArmorHudLayout {
    HORIZONTAL,
    VERTICAL;

    public ArmorHudLayout next() {
        return this == HORIZONTAL ? VERTICAL : HORIZONTAL;
    }
}
