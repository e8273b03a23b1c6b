/*
 * Lists the categories a module can report through category().
 */
package pl.elnelor.client.module;

public enum ModuleCategory {
    HOME,
    TRANSLATION,
    HUD,
    VISUAL,
    PVP,
    UTILITY,
    PERFORMANCE,
    QOL,
    MODS,
    TXT_PACKS,
    SETTINGS
}
