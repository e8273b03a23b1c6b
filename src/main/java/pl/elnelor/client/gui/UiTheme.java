/*
 * Supplies the colour values used to draw the client GUI, choosing between a bright and a dark
 * palette. current() reads the configured client theme and wraps it in a new instance, so callers
 * pick up a theme change on their next call. Each accessor returns one of two constant colours
 * according to that instance's flag.
 */
package pl.elnelor.client.gui;

import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.config.ClientTheme;

public final class UiTheme {
    /**
     * Set once in the constructor; any theme other than BRIGHT, including null, selects the dark
     * palette.
     */
    private final boolean bright;

    private UiTheme(ClientTheme theme) {
        this.bright = theme == ClientTheme.BRIGHT;
    }

    /**
     * Builds a new instance on every call rather than caching one.
     */
    public static UiTheme current() {
        return new UiTheme(ElneLorConfigManager.getInstance().getConfig().getClientTheme());
    }

    public boolean bright() { return this.bright; }
    public int overlay() { return this.bright ? 0x78EAF2FB : 0xB0050911; }
    public int panel() { return this.bright ? 0xFFF7FAFE : 0xF20B1018; }
    public int sidebar() { return this.bright ? 0xFFEDF4FC : 0xF2111B2B; }
    public int card() { return this.bright ? 0xFFF0F5FB : 0xF21A2433; }
    public int cardHover() { return this.bright ? 0xFFE5F0FC : 0xF2243348; }
    public int cardActive() { return this.bright ? 0xFFDCEBFB : 0xF2293E58; }
    public int accent() { return this.bright ? 0xFF1976D2 : 0xFF3A9BFF; }
    public int accentHover() { return this.bright ? 0xFF0D67BD : 0xFF59AAFF; }
    public int accentSoft() { return this.bright ? 0x331976D2 : 0x4D3A9BFF; }
    public int border() { return this.bright ? 0xFFCBD8E8 : 0xFF2A3C55; }
    public int borderHover() { return this.bright ? 0xFF91B5DC : 0xFF45678C; }
    public int text() { return this.bright ? 0xFF1D2430 : 0xFFFFFFFF; }
    public int mutedText() { return this.bright ? 0xFF5D6978 : 0xFFB8C5D8; }
    /**
     * These three status colours are the same in both palettes.
     */
    public int active() { return 0xFF3DDC84; }
    public int warning() { return 0xFFFFC857; }
    public int error() { return 0xFFFF6174; }
    public int shadow() { return this.bright ? 0x300A1A2B : 0x90000000; }
    public int disabled() { return this.bright ? 0xFF7A8494 : 0xFF8B95A5; }
}
