/*
 * Shows a settings panel for a custom crosshair, reads its values from the module's config, and
 * writes clicks straight back into it. Both the renderer and the click handler rebuild the same
 * Layout from the current screen size, so every control sits at the spot where it was drawn and
 * where it is hit-tested. A click runs through the controls in a fixed order and stops at the
 * first rectangle that contains it. Most branches change one config field and then call
 * module.save(). The slider maths in updateSlider and updateIntSlider must stay the inverse of the
 * progress values passed to drawSlider.
 */
package pl.elnelor.client.gui;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.CrosshairPreset;
import pl.elnelor.client.features.visual.CustomCrosshairModule;

public final class CustomCrosshairSettingsScreen extends class_437 {
    /**
     * Eight opaque ARGB swatches. The normal color row and the reaction color row both use this
     * array, so index i means the same color in each row.
     */
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFF3A9BFF, 0xFFFFD447, 0xFFFF4040,
            0xFF3DDC84, 0xFFFF66CC, 0xFF00E5FF, 0xFF000000
    };

    /**
     * Screen to return to when this one closes.
     */
    private final class_437 parent;
    private final CustomCrosshairModule module;

    public CustomCrosshairSettingsScreen(class_437 parent, CustomCrosshairModule module) {
        super(class_2561.method_43471("elnelor.crosshair.settings"));
        this.parent = parent;
        this.module = module;
    }

    /**
     * Switches back to the parent screen, but only when the client field is set, so there is no
     * dereference before the screen is attached.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * Handles left clicks only; every other button goes straight to the superclass. The Layout is
     * rebuilt here instead of cached, which keeps hit areas right after a resize.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.method_25402(click, doubled);
        Layout layout = layout();
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        ElneLorConfig.CustomCrosshairConfig config = module.config();

        if (layout.done.contains(mouseX, mouseY)) { method_25419(); return true; }
        // The enable toggle, preset cycling and reset go through module methods and do not call
        // save() themselves here. The plain field toggles below do call save().
        if (layout.toggle.contains(mouseX, mouseY)) { module.setEnabled(!module.isEnabled()); return true; }
        if (layout.preset.contains(mouseX, mouseY)) { module.applyPreset(config.getPreset().next()); return true; }
        if (layout.hideVanilla.contains(mouseX, mouseY)) { config.setHideVanillaCrosshair(!config.isHideVanillaCrosshair()); module.save(); return true; }
        if (layout.outline.contains(mouseX, mouseY)) { config.setOutlineEnabled(!config.isOutlineEnabled()); module.save(); return true; }
        if (layout.dot.contains(mouseX, mouseY)) { config.setDotEnabled(!config.isDotEnabled()); module.save(); return true; }
        // Turning the ring on or off forces the preset to CUSTOM, so a manual edit moves the
        // config off any named preset before the flag changes.
        if (layout.circle.contains(mouseX, mouseY)) { config.setPreset(CrosshairPreset.CUSTOM); config.setCustomCircleEnabled(!config.isCustomCircleEnabled()); module.save(); return true; }
        if (layout.reaction.contains(mouseX, mouseY)) { config.setEntityReactionEnabled(!config.isEntityReactionEnabled()); module.save(); return true; }
        if (layout.reactionMode.contains(mouseX, mouseY)) { config.setEntityReactionMode(config.getEntityReactionMode().next()); module.save(); return true; }
        if (layout.reset.contains(mouseX, mouseY)) { module.resetDefaults(); return true; }

        // Each bounds pair must match the normalisation in the render method. Scale 0.50 to 3.00
        // appears there as (scale - 0.50) / 2.50, so the drawn knob lands where a click at that
        // value would put it.
        if (updateSlider(layout.scale, mouseX, mouseY, 0.50F, 3.00F, config::setScale)) { module.save(); return true; }
        if (updateSlider(layout.thickness, mouseX, mouseY, 1.0F, 6.0F, config::setThickness)) { module.save(); return true; }
        if (updateIntSlider(layout.gap, mouseX, mouseY, 0, 18, config::setGap)) { module.save(); return true; }
        if (updateIntSlider(layout.length, mouseX, mouseY, 1, 24, config::setLength)) { module.save(); return true; }
        if (updateSlider(layout.alpha, mouseX, mouseY, 0.10F, 1.0F, config::setAlpha)) { module.save(); return true; }

        // For each index the main swatch is tested before the reaction swatch. The two rows sit 42
        // px apart vertically and swatches are 18 px tall, so one point cannot hit both.
        for (int i = 0; i < COLORS.length; i++) {
            if (colorRect(layout, i, false).contains(mouseX, mouseY)) {
                config.setColor(COLORS[i]); module.save(); return true;
            }
            if (colorRect(layout, i, true).contains(mouseX, mouseY)) {
                config.setEntityReactionColor(COLORS[i]); module.save(); return true;
            }
        }
        // Part index i maps to the matching case in toggleCustomPart and the matching label in
        // drawCustomParts. Reordering any one of the three breaks the match between a button and
        // the flag it flips.
        for (int i = 0; i < layout.customParts.length; i++) {
            if (layout.customParts[i].contains(mouseX, mouseY)) {
                config.setPreset(CrosshairPreset.CUSTOM);
                toggleCustomPart(config, i);
                module.save();
                return true;
            }
        }
        // A left click outside every control falls through to the superclass.
        return super.method_25402(click, doubled);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float deltaTicks) {
        UiTheme theme = UiTheme.current();
        Layout layout = layout();
        ElneLorConfig.CustomCrosshairConfig config = module.config();

        // Draws in back-to-front order: the full-screen overlay, then the panel, then the
        // controls, with tooltips last so they sit on top.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, theme.overlay());
        GuiRenderUtils.fillRoundedPanel(graphics, layout.left, layout.top, layout.width, layout.height, 14, theme.panel());
        GuiRenderUtils.outlineRoundedRect(graphics, layout.left, layout.top, layout.width, layout.height, theme.border());

        graphics.method_27535(this.field_22793, class_2561.method_43471("elnelor.crosshair.settings"), layout.left + 20, layout.top + 18, theme.text());
        drawTrimmed(graphics, class_2561.method_43471("elnelor.crosshair.tooltip.custom_crosshair").getString(),
                layout.left + 20, layout.top + 34, layout.width - 40, theme.mutedText());

        drawPreview(graphics, theme, layout);

        drawButton(graphics, theme, layout.toggle, module.isEnabled() ? "Enabled: ON" : "Enabled: OFF", mouseX, mouseY);
        drawButton(graphics, theme, layout.preset, "Crosshair Preset: " + config.getPreset().label(), mouseX, mouseY);

        // Progress is (value - min) / (max - min). With scale 1.75 that gives (1.75 - 0.50) / 2.50
        // = 0.5, a knob halfway along the bar.
        drawSlider(graphics, theme, layout.scale, "Scale", "%.2fx".formatted(config.getScale()), (config.getScale() - 0.50F) / 2.50F);
        drawSlider(graphics, theme, layout.thickness, "Thickness", "%.1f".formatted(config.getThickness()), (config.getThickness() - 1.0F) / 5.0F);
        drawSlider(graphics, theme, layout.gap, "Gap", String.valueOf(config.getGap()), config.getGap() / 18.0F);
        drawSlider(graphics, theme, layout.length, "Length", String.valueOf(config.getLength()), (config.getLength() - 1) / 23.0F);
        drawSlider(graphics, theme, layout.alpha, "Alpha", "%.0f%%".formatted(config.getAlpha() * 100.0F), (config.getAlpha() - 0.10F) / 0.90F);

        drawColorRow(graphics, theme, layout, false, "Color");
        drawColorRow(graphics, theme, layout, true, "Reaction color");

        drawButton(graphics, theme, layout.hideVanilla, "Hide vanilla crosshair: " + onOff(config.isHideVanillaCrosshair()), mouseX, mouseY);
        drawButton(graphics, theme, layout.outline, "Outline: " + onOff(config.isOutlineEnabled()), mouseX, mouseY);
        drawButton(graphics, theme, layout.dot, "Center dot: " + onOff(config.isDotEnabled()), mouseX, mouseY);
        drawButton(graphics, theme, layout.circle, "Custom ring: " + onOff(config.isCustomCircleEnabled()), mouseX, mouseY);
        drawButton(graphics, theme, layout.reaction, "Entity hit reaction: " + onOff(config.isEntityReactionEnabled()), mouseX, mouseY);
        drawButton(graphics, theme, layout.reactionMode, "Reaction mode: " + config.getEntityReactionMode().name(), mouseX, mouseY);

        drawCustomParts(graphics, theme, layout, config, mouseX, mouseY);
        drawButton(graphics, theme, layout.reset, "Reset to default", mouseX, mouseY);
        drawButton(graphics, theme, layout.done, "Done", mouseX, mouseY);

        // The else-if chain shows at most one tooltip per frame. Only these six controls have one.
        if (hovered(mouseX, mouseY, layout.scale))
            graphics.method_51438(this.field_22793, class_2561.method_43471("elnelor.crosshair.tooltip.scale"), mouseX, mouseY);
        else if (hovered(mouseX, mouseY, layout.thickness))
            graphics.method_51438(this.field_22793, class_2561.method_43471("elnelor.crosshair.tooltip.thickness"), mouseX, mouseY);
        else if (hovered(mouseX, mouseY, layout.gap))
            graphics.method_51438(this.field_22793, class_2561.method_43471("elnelor.crosshair.tooltip.gap"), mouseX, mouseY);
        else if (hovered(mouseX, mouseY, layout.hideVanilla))
            graphics.method_51438(this.field_22793, class_2561.method_43471("elnelor.crosshair.tooltip.hide_vanilla"), mouseX, mouseY);
        else if (hovered(mouseX, mouseY, layout.reaction))
            graphics.method_51438(this.field_22793, class_2561.method_43471("elnelor.crosshair.tooltip.entity_reaction"), mouseX, mouseY);
        else if (hovered(mouseX, mouseY, layout.preset))
            graphics.method_51438(this.field_22793, class_2561.method_43471("elnelor.crosshair.tooltip.preset"), mouseX, mouseY);
    }

    /**
     * Draws a card with a caption and asks the module to draw its crosshair at the card's center.
     * The center is pushed 12 px down to clear the caption drawn 10 px from the top.
     */
    private void drawPreview(class_332 graphics, UiTheme theme, Layout layout) {
        GuiRenderUtils.fillRoundedRect(graphics, layout.preview.x, layout.preview.y, layout.preview.w, layout.preview.h, 10, theme.card());
        GuiRenderUtils.outlineRoundedRect(graphics, layout.preview.x, layout.preview.y, layout.preview.w, layout.preview.h, theme.border());
        graphics.method_27534(this.field_22793, class_2561.method_43470("Crosshair preview"),
                layout.preview.x + layout.preview.w / 2, layout.preview.y + 10, theme.mutedText());
        module.renderPreview(graphics, this.field_22787,
                layout.preview.x + layout.preview.w / 2, layout.preview.y + layout.preview.h / 2 + 12);
    }

    /**
     * Heads the six custom-part buttons with a caption 12 px above the first one. Each label is
     * paired by index with its current config flag.
     */
    private void drawCustomParts(class_332 graphics, UiTheme theme, Layout layout,
                                 ElneLorConfig.CustomCrosshairConfig config, int mouseX, int mouseY) {
        graphics.method_27535(this.field_22793, class_2561.method_43470("Custom parts"), layout.customParts[0].x, layout.customParts[0].y - 12, theme.mutedText());
        String[] labels = {"Vertical", "Horizontal", "Top", "Bottom", "Left", "Right"};
        boolean[] states = {config.isVerticalLineEnabled(), config.isHorizontalLineEnabled(), config.isTopEnabled(), config.isBottomEnabled(), config.isLeftEnabled(), config.isRightEnabled()};
        for (int i = 0; i < layout.customParts.length; i++) {
            drawButton(graphics, theme, layout.customParts[i], labels[i] + ": " + onOff(states[i]), mouseX, mouseY);
        }
    }

    /**
     * Draws one row of swatches with a label above it and outlines the swatch matching the active
     * color. The test masks off alpha with 0x00FFFFFF, so a stored color that differs only in
     * alpha still marks its swatch.
     */
    private void drawColorRow(class_332 graphics, UiTheme theme, Layout layout, boolean reaction, String label) {
        Rect first = colorRect(layout, 0, reaction);
        graphics.method_27535(this.field_22793, class_2561.method_43470(label), first.x, first.y - 12, theme.mutedText());
        int activeColor = reaction ? module.config().getEntityReactionColor() : module.config().getColor();
        for (int i = 0; i < COLORS.length; i++) {
            Rect rect = colorRect(layout, i, reaction);
            GuiRenderUtils.fillRoundedRect(graphics, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_SMALL, COLORS[i]);
            if ((activeColor & 0x00FFFFFF) == (COLORS[i] & 0x00FFFFFF)) {
                GuiRenderUtils.outlineRoundedRect(graphics, rect.x - 1, rect.y - 1, rect.w + 2, rect.h + 2, theme.accent());
            }
        }
    }

    /**
     * Draws the label and value text at the left of the card and the bar in a fixed region. The
     * bar starts 132 px into the card and is w - 146 px wide, leaving a 14 px right margin. These
     * offsets must match updateSlider and updateIntSlider.
     */
    private void drawSlider(class_332 graphics, UiTheme theme, Rect rect, String label, String value, float progress) {
        GuiRenderUtils.fillRoundedRect(graphics, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, theme.card());
        GuiRenderUtils.outlineRoundedRect(graphics, rect.x, rect.y, rect.w, rect.h, theme.border());
        graphics.method_27535(this.field_22793, class_2561.method_43470(label + ": " + value), rect.x + 10, rect.y + 6, theme.text());
        int barX = rect.x + 132;
        int barY = rect.y + rect.h / 2 - 2;
        int barW = rect.w - 146;
        GuiRenderUtils.drawSlider(graphics, barX, barY, barW, progress, theme, false);
    }

    private void drawButton(class_332 graphics, UiTheme theme, Rect rect, String label, int mouseX, int mouseY) {
        GuiRenderUtils.drawButton(graphics, this.field_22793, class_2561.method_43470(label), rect.x, rect.y, rect.w, rect.h, theme, rect.contains(mouseX, mouseY), false);
    }

    /**
     * Returns false when the click misses the card, so the caller can try the next control. Any
     * hit inside the card sets a value. A click on the label text left of the bar clamps to
     * progress 0 and so sets the minimum. Example with x = 20 and w = 300: the bar spans 154 px
     * from 152, so mouseX 229 gives (229 - 20 - 132) / 154 = 0.5, and a scale of 0.50 + 2.50 * 0.5
     * = 1.75.
     */
    private boolean updateSlider(Rect rect, double mouseX, double mouseY, float min, float max, FloatSetter setter) {
        if (!rect.contains(mouseX, mouseY)) return false;
        // Math.max(1, ...) keeps the divisor positive when a narrow screen leaves the card at 146
        // px or less. The clamp covers clicks past either end of the bar.
        float progress = Math.clamp((float) ((mouseX - rect.x - 132.0) / Math.max(1, rect.w - 146)), 0.0F, 1.0F);
        setter.set(min + (max - min) * progress);
        return true;
    }

    /**
     * Same mapping as updateSlider, but rounded to the nearest integer. For gap 0..18, progress
     * 0.5 gives Math.round(9.0) = 9, and progress 0.52 gives Math.round(9.36) = 9.
     */
    private boolean updateIntSlider(Rect rect, double mouseX, double mouseY, int min, int max, IntSetter setter) {
        if (!rect.contains(mouseX, mouseY)) return false;
        float progress = Math.clamp((float) ((mouseX - rect.x - 132.0) / Math.max(1, rect.w - 146)), 0.0F, 1.0F);
        setter.set(Math.round(min + (max - min) * progress));
        return true;
    }

    /**
     * An index outside 0..5 matches no case and changes nothing.
     */
    private void toggleCustomPart(ElneLorConfig.CustomCrosshairConfig config, int index) {
        switch (index) {
            case 0 -> config.setVerticalLineEnabled(!config.isVerticalLineEnabled());
            case 1 -> config.setHorizontalLineEnabled(!config.isHorizontalLineEnabled());
            case 2 -> config.setTopEnabled(!config.isTopEnabled());
            case 3 -> config.setBottomEnabled(!config.isBottomEnabled());
            case 4 -> config.setLeftEnabled(!config.isLeftEnabled());
            case 5 -> config.setRightEnabled(!config.isRightEnabled());
        }
    }

    /**
     * Swatches are 18 px squares spaced 26 px apart, starting 26 px in from the panel's left edge.
     * Index 3, for example, sits at left + 104. Only the y coordinate differs between the two
     * rows.
     */
    private Rect colorRect(Layout layout, int index, boolean reaction) {
        int y = reaction ? layout.reactionColorsY : layout.colorsY;
        return new Rect(layout.left + 26 + index * 26, y, 18, 18);
    }

    /**
     * Cuts the string to what the font can fit within maxWidth before drawing, so the description
     * cannot run past the panel's inner edge.
     */
    private void drawTrimmed(class_332 graphics, String text, int x, int y, int maxWidth, int color) {
        graphics.method_27535(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(text, maxWidth)), x, y, color);
    }

    /**
     * Derives every control rectangle from the screen size. The panel is at most 700 by 520, keeps
     * at least 12 px of margin on each side, and is centered.
     */
    private Layout layout() {
        int panelWidth = Math.min(700, this.field_22789 - 24);
        int panelHeight = Math.min(520, this.field_22790 - 24);
        int left = (this.field_22789 - panelWidth) / 2;
        int top = (this.field_22790 - panelHeight) / 2;
        // The right column is 238 px in from the panel's right edge, so controlW = panelWidth -
        // 272. For a 700 px panel the left controls are 428 px wide and end 14 px before the right
        // column.
        int rightX = left + panelWidth - 238;
        int controlW = rightX - left - 34;
        // Vertical offsets below are measured from 58 px under the panel top, which leaves room
        // for the title and the trimmed description.
        int y = top + 58;
        Rect toggle = new Rect(left + 20, y, controlW, 24);
        Rect preset = new Rect(left + 20, y + 30, controlW, 24);
        Rect scale = new Rect(left + 20, y + 64, controlW, 26);
        Rect thickness = new Rect(left + 20, y + 94, controlW, 26);
        Rect gap = new Rect(left + 20, y + 124, controlW, 26);
        Rect length = new Rect(left + 20, y + 154, controlW, 26);
        Rect alpha = new Rect(left + 20, y + 184, controlW, 26);

        int colorsY = y + 224;
        int reactionColorsY = y + 266;
        Rect hideVanilla = new Rect(rightX, y + 124, 210, 24);
        Rect outline = new Rect(rightX, y + 154, 100, 24);
        Rect dot = new Rect(rightX + 110, y + 154, 100, 24);
        Rect circle = new Rect(rightX, y + 184, 210, 24);
        Rect reaction = new Rect(rightX, y + 214, 210, 24);
        Rect reactionMode = new Rect(rightX, y + 244, 210, 24);

        Rect[] customParts = new Rect[6];
        for (int i = 0; i < customParts.length; i++) {
            // Lays out a two-column, three-row grid: i % 2 picks the column and i / 2 the row, 27
            // px apart. With controlW 428 each button is 208 px wide and the second column starts
            // at left + 240.
            customParts[i] = new Rect(left + 20 + (i % 2) * (controlW / 2 + 6), y + 296 + (i / 2) * 27, controlW / 2 - 6, 22);
        }
        Rect preview = new Rect(rightX, y, 210, 110);
        // Reset and Done are anchored 62 px above the panel's bottom edge, so they follow panel
        // height and not the control stack.
        Rect reset = new Rect(rightX, top + panelHeight - 62, 100, 24);
        Rect done = new Rect(rightX + 110, top + panelHeight - 62, 100, 24);
        return new Layout(left, top, panelWidth, panelHeight, preview, toggle, preset,
                scale, thickness, gap, length, alpha, colorsY, reactionColorsY,
                hideVanilla, outline, dot, circle, reaction, reactionMode, customParts, reset, done);
    }

    private static String onOff(boolean value) { return value ? "ON" : "OFF"; }
    /**
     * Adapts int render coordinates to the double-based contains check.
     */
    private static boolean hovered(int mouseX, int mouseY, Rect rect) { return rect.contains(mouseX, mouseY); }

    /**
     * Lets config setters be passed as method references such as config::setScale.
     */
    private interface FloatSetter { void set(float value); }
    private interface IntSetter { void set(int value); }

    /**
     * Snapshot of one computed layout. The customParts array is built fresh in each layout() call.
     */
    private record Layout(int left, int top, int width, int height, Rect preview, Rect toggle, Rect preset,
                          Rect scale, Rect thickness, Rect gap, Rect length, Rect alpha, int colorsY, int reactionColorsY,
                          Rect hideVanilla, Rect outline, Rect dot, Rect circle, Rect reaction, Rect reactionMode,
                          Rect[] customParts, Rect reset, Rect done) {}
    /**
     * Screen-space rectangle in pixels.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Both edges are inclusive, so the clickable span is w + 1 by h + 1 px.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        }
    }
}
