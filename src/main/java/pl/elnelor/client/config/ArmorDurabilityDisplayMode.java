/*
 * Lists armor durability display modes; next steps through them in declared order, so
 * PERCENT_AND_BAR wraps to NUMBER.
 */
package pl.elnelor.client.config;

public enum ArmorDurabilityDisplayMode {
    NUMBER,
    PERCENT,
    BAR,
    NUMBER_AND_BAR,
    PERCENT_AND_BAR;

    public ArmorDurabilityDisplayMode next() {
        ArmorDurabilityDisplayMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
