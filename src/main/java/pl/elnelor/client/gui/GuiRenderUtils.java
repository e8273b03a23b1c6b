/*
 * Draws rounded GUI shapes and simple widgets by composing axis-aligned filled rectangles through
 * method_25294. The fill and outline routines build each quarter circle row by row. The panel,
 * button, toggle and slider helpers layer those calls with UiTheme colors, and later fills paint
 * over earlier ones, so call order decides what stays visible.
 */
package pl.elnelor.client.gui;

import java.util.Objects;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public final class GuiRenderUtils {
    public static final int RADIUS_SMALL = 5;
    public static final int RADIUS_MEDIUM = 8;
    public static final int RADIUS_LARGE = 12;

    private GuiRenderUtils() {
    }

    public static void fillRoundedRect(class_332 context, int x, int y, int width, int height, int radius, int color) {
        // The radius is capped at half the shorter side so opposite corners never cross. For
        // example, width 20, height 10 and radius 8 give 5.
        int safeRadius = Math.min(radius, Math.min(width, height) / 2);

        // These two overlapping bands cover everything except the four safeRadius-sized corner
        // squares, which the loop below fills in.
        context.method_25294(x + safeRadius, y, x + width - safeRadius, y + height, color);
        context.method_25294(x, y + safeRadius, x + width, y + height - safeRadius, color);

        for (int offset = 0; offset < safeRadius; offset++) {
            // The circle is sampled at each row's vertical centre. With safeRadius 5, offset 0
            // gives circleY 4.5 and sqrt(4.75) floors to 2, so the inset is 3. Offset 4 gives
            // sqrt(24.75) floored to 4, so the inset is 1.
            double circleY = safeRadius - offset - 0.5D;
            int inset = safeRadius - (int) Math.floor(Math.sqrt((safeRadius * safeRadius) - (circleY * circleY)));
            // Each row is drawn at the top and mirrored at the bottom.
            context.method_25294(x + inset, y + offset, x + width - inset, y + offset + 1, color);
            context.method_25294(x + inset, y + height - offset - 1, x + width - inset, y + height - offset, color);
        }
    }

    public static void fillRoundedPanel(class_332 context, int x, int y, int width, int height, int radius, int color) {
        // The two darker translucent copies are offset down and right and drawn before the panel,
        // so they show as a drop shadow.
        fillRoundedRect(context, x + 3, y + 4, width, height, radius, 0x78000000);
        fillRoundedRect(context, x + 1, y + 2, width, height, radius, 0x38000000);
        fillRoundedRect(context, x, y, width, height, radius, color);
    }

    public static void outlineRoundedRect(class_332 context, int x, int y, int width, int height, int color) {
        outlineRoundedRect(context, x, y, width, height, RADIUS_MEDIUM, color);
    }

    public static void outlineRoundedRect(class_332 context, int x, int y, int width, int height, int radius, int color) {
        // Unlike the fill routine, the radius is kept at least 1.
        int safeRadius = Math.max(1, Math.min(radius, Math.min(width, height) / 2));

        // These are the four straight one-pixel edges between the corners.
        context.method_25294(x + safeRadius, y, x + width - safeRadius, y + 1, color);
        context.method_25294(x + safeRadius, y + height - 1, x + width - safeRadius, y + height, color);
        context.method_25294(x, y + safeRadius, x + 1, y + height - safeRadius, color);
        context.method_25294(x + width - 1, y + safeRadius, x + width, y + height - safeRadius, color);

        for (int offset = 0; offset < safeRadius; offset++) {
            double outerY = safeRadius - offset - 0.5D;
            int outerInset = safeRadius - (int) Math.floor(Math.sqrt((safeRadius * safeRadius) - (outerY * outerY)));
            // The inner curve uses a radius one smaller. The gap between the outer and inner
            // insets becomes the horizontal run drawn on each row, so steep parts of the arc have
            // no holes.
            double innerRadius = Math.max(0.0D, safeRadius - 1.0D);
            double innerY = innerRadius - offset - 0.5D;
            int innerInset = innerY <= -0.5D
                ? 0
                : safeRadius - 1 - (int) Math.floor(Math.sqrt(Math.max(0.0D, (innerRadius * innerRadius) - (innerY * innerY))));
            int thickness = Math.max(1, innerInset - outerInset + 1);

            context.method_25294(x + outerInset, y + offset, x + outerInset + thickness, y + offset + 1, color);
            context.method_25294(x + width - outerInset - thickness, y + offset, x + width - outerInset, y + offset + 1, color);
            context.method_25294(x + outerInset, y + height - offset - 1, x + outerInset + thickness, y + height - offset, color);
            context.method_25294(x + width - outerInset - thickness, y + height - offset - 1, x + width - outerInset, y + height - offset, color);
        }
    }

    public static void drawButton(class_332 context, class_327 textRenderer, class_2561 label, int x, int y, int width, int height,
                                  UiTheme theme, boolean hovered, boolean active) {
        // The active state wins over the hover state for both colours.
        int background = active ? theme.accent() : hovered ? theme.cardHover() : theme.card();
        int border = active ? theme.accentHover() : hovered ? theme.borderHover() : theme.border();

        fillRoundedRect(context, x, y, width, height, RADIUS_MEDIUM, background);
        outlineRoundedRect(context, x, y, width, height, RADIUS_MEDIUM, border);
        // The label is centred horizontally, and vertically using the font height field_2000 plus
        // one pixel.
        context.method_27534(textRenderer, label, x + width / 2, y + (height - textRenderer.field_2000) / 2 + 1, active ? 0xFFFFFFFF : theme.text());
    }

    public static void drawToggle(class_332 context, int x, int y, int width, int height, UiTheme theme, boolean enabled, boolean hovered) {
        int background = enabled ? (hovered ? theme.accentHover() : theme.accent()) : (hovered ? theme.cardHover() : theme.border());
        fillRoundedRect(context, x, y, width, height, height / 2, background);
        // The knob keeps a 3-pixel margin and is at least 8 pixels wide. At height 20 it is 14
        // pixels, spanning y+3 to y+17.
        int knobSize = Math.max(8, height - 6);
        int knobX = enabled ? x + width - knobSize - 3 : x + 3;
        fillRoundedRect(context, knobX, y + 3, knobSize, knobSize, knobSize / 2, 0xFFFFFFFF);
    }

    public static void drawSlider(class_332 context, int x, int y, int width, float progress, UiTheme theme, boolean hovered) {
        float safeProgress = Math.clamp(progress, 0.0F, 1.0F);
        // The filled part is at least 4 pixels wide, so its radius-2 ends still render at zero
        // progress.
        int fillWidth = Math.max(4, Math.round(width * safeProgress));
        fillRoundedRect(context, x, y, width, 4, 2, theme.border());
        fillRoundedRect(context, x, y, fillWidth, 4, 2, hovered ? theme.accentHover() : theme.accent());
        // The 10-pixel knob moves across width minus 8. With width 100 and progress 0.5 it sits at
        // x+46.
        int knobX = x + Math.round((width - 8) * safeProgress);
        fillRoundedRect(context, knobX, y - 3, 10, 10, 5, theme.text());
    }
}
