/*
 * Builds a details screen for one ClientModule where the player can flip its enabled state, edit
 * its per-module options, and, for the chat_quick_messages module, manage a list of saved phrases.
 * Each input handler and each draw call rebuilds the same Layout from the current screen size and
 * the same Option list from module.id(), so hit-testing and drawing always agree on where every
 * card sits. Option values are read and written through config() and hudElement setters, and every
 * change is followed by save(). Quick messages live in one text config value, parsed by
 * quickMessages() and written back by saveQuickMessages(). Instance fields carry the interaction
 * state shared between calls: the dragged slider, the scroll position, the typed phrase and the
 * open color picker.
 */
package pl.elnelor.client.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.config.ArmorDurabilityDisplayMode;
import pl.elnelor.client.config.ArmorHudLayout;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.config.InventoryPreviewMode;
import pl.elnelor.client.features.hud.HudElement;
import pl.elnelor.client.module.ClientModule;

/**
 * A screen that returns to the screen it was opened from; all geometry is recomputed on each call
 * from field_22789 and field_22790, so a resize needs no extra handling.
 */
public final class ModuleDetailsScreen extends class_437 {
    /**
     * Config text key under which every quick message is stored as newline-separated lines.
     */
    private static final String QUICK_MESSAGES_KEY = "quickMessages";
    /**
     * Cap in characters for the phrase being typed, applied both to typed characters and to
     * clipboard pastes.
     */
    private static final int MAX_QUICK_MESSAGE_LENGTH = 180;
    /**
     * Cooldown given to a newly added phrase and to stored lines whose cooldown field is not a
     * number; 20_000 ms shows as 20 on the Cooldown slider.
     */
    private static final long DEFAULT_QUICK_MESSAGE_COOLDOWN_MS = 20_000L;
    /**
     * Upper bound for a phrase cooldown in milliseconds; the lower bound is 1000 ms, matching the
     * slider range of 1 to 300 seconds.
     */
    private static final long MAX_QUICK_MESSAGE_COOLDOWN_MS = 300_000L;
    /**
     * Upper bound for a phrase start delay in milliseconds; the lower bound is 0, matching the
     * slider range of 0 to 300 seconds.
     */
    private static final long MAX_QUICK_MESSAGE_START_DELAY_MS = 300_000L;
    /**
     * Screen handed back to field_22787.method_1507 when this screen is closed.
     */
    private final class_437 parent;
    private final ClientModule module;
    /**
     * Key of the slider being dragged; an empty string means no drag is in progress. Set on click,
     * cleared on release and on scroll.
     */
    private String activeSliderKey = "";
    /**
     * Target scroll position in whole option rows, clamped to 0..maxOptionScroll before each use
     * because the option count and screen size can change between calls.
     */
    private int optionScrollRow;
    /**
     * Eased copy of optionScrollRow used for card positions and the scrollbar thumb, so rows slide
     * instead of jumping.
     */
    private float animatedOptionScrollRow;
    /**
     * Text typed into the quick message input, up to MAX_QUICK_MESSAGE_LENGTH characters.
     */
    private String quickMessageInput = "";
    /**
     * True while the quick message input takes keyboard input; set by clicking inside the input
     * and cleared by clicking elsewhere or pressing Escape.
     */
    private boolean quickMessageInputFocused;
    /**
     * Key of the COLOR option whose palette is open; a non-blank value makes the picker modal, so
     * it gets the next left click before anything else.
     */
    private String activeColorKey = "";

    /**
     * The module's display name is passed to the superclass as the screen title.
     */
    public ModuleDetailsScreen(class_437 parent, ClientModule module) {
        super(module.displayName());
        this.parent = parent;
        this.module = module;
    }

    /**
     * Passes the parent screen to field_22787.method_1507 when field_22787 is set; the Done button
     * also ends here.
     */
    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }


    /**
     * Character input: while the quick input is focused, characters that pass method_74227 are
     * appended from method_74226.
     */
    @Override
    public boolean method_25400(class_11905 input) {
        if (this.quickMessageInputFocused && input.method_74227()) {
            // Characters past the 180 cap are dropped, yet the event is still consumed so it never
            // reaches the superclass while the input is focused.
            if (this.quickMessageInput.length() < MAX_QUICK_MESSAGE_LENGTH) {
                this.quickMessageInput += input.method_74226();
            }
            return true;
        }
        return super.method_25400(input);
    }

    /**
     * Key presses: while the quick input is focused, paste, Backspace, Enter and Escape are
     * handled here; other keys, and Backspace on an empty input, go to the superclass.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        if (this.quickMessageInputFocused) {
            int keyCode = input.comp_4795();
            // Paste is checked before any key code, and ClipboardText.append receives the length
            // cap, so pasted text is limited like typed text.
            if (ClipboardText.isPaste(input)) {
                this.quickMessageInput = ClipboardText.append(this.field_22787, this.quickMessageInput, MAX_QUICK_MESSAGE_LENGTH);
                return true;
            }
            // Removes one char from the end; on an empty input the condition fails and the key
            // falls through to the superclass.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && !this.quickMessageInput.isEmpty()) {
                this.quickMessageInput = this.quickMessageInput.substring(0, this.quickMessageInput.length() - 1);
                return true;
            }
            // Enter commits the phrase exactly as clicking Add phrase does.
            if (keyCode == GLFW.GLFW_KEY_ENTER) {
                addQuickMessage();
                return true;
            }
            // Escape only drops focus and is consumed, so it is not passed to super.method_25404
            // while the input is focused.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                this.quickMessageInputFocused = false;
                return true;
            }
        }
        return super.method_25404(input);
    }

    /**
     * Left-click routing in priority order: open color picker, enable button, quick input and Add
     * button, Reset, Done, then option cards. Other buttons go straight to the superclass.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.method_25402(click, doubled);
        }
        // Layout is built once and shared by every hit test below, so all checks use the same
        // geometry as the last draw.
        Layout layout = layout();
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        // With the picker open, every left click is consumed and closes it; only a click inside
        // the palette stores a color, so a click outside just cancels.
        if (!this.activeColorKey.isBlank()) {
            Rect palette = colorPaletteRect(colorPickerRect());
            if (palette.contains(mouseX, mouseY)) {
                int color = colorFromPalette(palette, mouseX, mouseY);
                // Colors are stored as eight uppercase hex digits with alpha first, for example
                // 0xFF3A9BFF becomes "FF3A9BFF", the same form colorValue parses back.
                config().setChoice(this.activeColorKey, "%08X".formatted(color));
                save();
            }
            this.activeColorKey = "";
            return true;
        }
        // For the always-enabled module the click falls through instead of toggling, so the button
        // area behaves like empty panel space.
        if (layout.enabled.contains(mouseX, mouseY) && !isAlwaysEnabledModule()) {
            module.setEnabled(!module.isEnabled());
            return true;
        }

        if (isQuickMessagesScreen()) {
            // Focus is set from where the click landed before the Add check; clicking Add
            // therefore clears focus first, and addQuickMessage then sets it back to true.
            this.quickMessageInputFocused = layout.quickInput.contains(mouseX, mouseY);
            if (layout.quickAdd.contains(mouseX, mouseY)) {
                addQuickMessage();
                return true;
            }
        }

        if (layout.reset.contains(mouseX, mouseY)) {
            resetOptions();
            return true;
        }
        if (layout.done.contains(mouseX, mouseY)) {
            method_25419();
            return true;
        }

        // Options are rebuilt here because the list depends on stored quick messages and the
        // config, which earlier clicks may have changed.
        List<Option> options = options();
        if (!layout.optionArea.contains(mouseX, mouseY)) {
            return super.method_25402(click, doubled);
        }
        // Clamps the scroll before optionRect uses it, in case options were deleted or the window
        // shrank since the last draw.
        this.optionScrollRow = Math.clamp(this.optionScrollRow, 0, maxOptionScroll(layout, options.size()));
        for (int i = 0; i < options.size(); i++) {
            Rect row = optionRect(layout, i);
            // Cards only partly inside the option area are neither drawn nor clickable, so a click
            // on a clipped edge does nothing here.
            if (!fullyVisible(layout.optionArea, row) || !row.contains(mouseX, mouseY)) {
                continue;
            }
            Option option = options.get(i);
            // A hit on any card is consumed even when nothing changes, such as a quick-message row
            // clicked outside its ON and Delete buttons.
            switch (option.type) {
                case TOGGLE -> setToggle(option, !toggleValue(option));
                case SLIDER -> {
                    this.activeSliderKey = option.key;
                    updateSlider(option, row, mouseX);
                }
                case CHOICE -> cycleChoice(option);
                case COLOR -> this.activeColorKey = option.key;
                case QUICK_MESSAGE -> clickQuickMessage(option, row, mouseX, mouseY);
                default -> {
                }
            }
            return true;
        }
        return super.method_25402(click, doubled);
    }

    /**
     * Drag handling: while a slider is active, the mouse x keeps updating that slider's value.
     */
    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (this.activeSliderKey.isBlank()) {
            return super.method_25403(click, offsetX, offsetY);
        }
        List<Option> options = options();
        Layout layout = layout();
        // Same clamp as in the click handler, so optionRect gives the position the player sees.
        this.optionScrollRow = Math.clamp(this.optionScrollRow, 0, maxOptionScroll(layout, options.size()));
        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);
            // The type check keeps a COLOR or CHOICE option from matching if a key is shared
            // between types.
            if (option.key.equals(this.activeSliderKey) && option.type == OptionType.SLIDER) {
                Rect rect = optionRect(layout, i);
                // A slider scrolled partly out of view stops following the mouse, but the drag is
                // still consumed until release.
                if (fullyVisible(layout.optionArea, rect)) {
                    updateSlider(option, rect, click.comp_4798());
                }
                return true;
            }
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    /**
     * Any button release ends a slider drag.
     */
    @Override
    public boolean method_25406(class_11909 click) {
        this.activeSliderKey = "";
        return super.method_25406(click);
    }

    /**
     * Scrolling moves one row per event in the wheel's direction, and only while the pointer is
     * over the option area.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = layout();
        if (!layout.optionArea.contains(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // When everything fits, the scroll is still consumed so it does not reach the superclass.
        int max = maxOptionScroll(layout, options().size());
        if (max <= 0) {
            return true;
        }
        // A negative vertical amount scrolls down by one row; the result is clamped to 0..max.
        this.optionScrollRow = Math.clamp(this.optionScrollRow + (verticalAmount < 0.0 ? 1 : -1), 0, max);
        // Scrolling cancels a drag, since the dragged slider's row has moved from under the
        // pointer.
        this.activeSliderKey = "";
        return true;
    }

    /**
     * Draws the whole screen back to front: overlay, panel, header, enable button, quick input,
     * visible option cards, scrollbar, preview, Reset and Done, and lastly the color picker on
     * top.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        UiTheme theme = UiTheme.current();
        Layout layout = layout();
        List<Option> options = options();
        // The clamp runs before drawing, so a list that shrank after a delete never leaves the
        // view scrolled past its end.
        this.optionScrollRow = Math.clamp(this.optionScrollRow, 0, maxOptionScroll(layout, options.size()));
        // Eases the drawn scroll 35% of the remaining gap per call; scrolling from 0 to 2 rows
        // gives 0.7, 1.155, 1.45 and so on, closing on the target.
        this.animatedOptionScrollRow += (this.optionScrollRow - this.animatedOptionScrollRow) * 0.35F;
        context.method_25294(0, 0, field_22789, field_22790, theme.overlay());
        GuiRenderUtils.fillRoundedPanel(context, layout.left, layout.top, layout.width, layout.height, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, layout.left, layout.top, layout.width, layout.height, theme.border());
        context.method_27535(field_22793, module.displayName(), layout.left + 24, layout.top + 18, theme.text());
        drawScrollingText(context, module.description().getString(), layout.left + 24, layout.top + 38, layout.width - 48, theme.mutedText());

        // The label shows the current state; hover highlight is turned off for the always-enabled
        // module because clicking it does nothing.
        drawButton(context, theme, layout.enabled, isAlwaysEnabledModule() ? "Always enabled" : (module.isEnabled() ? "Enabled: ON" : "Enabled: OFF"), !isAlwaysEnabledModule() && layout.enabled.contains(mouseX, mouseY));
        if (isQuickMessagesScreen()) {
            drawQuickMessageInput(context, theme, layout, mouseX, mouseY);
        }
        for (int i = 0; i < options.size(); i++) {
            Rect rect = optionRect(layout, i);
            if (fullyVisible(layout.optionArea, rect)) {
                drawOption(context, theme, rect, options.get(i), mouseX, mouseY);
            }
        }
        drawOptionScrollbar(context, theme, layout, options.size());
        drawPreview(context, theme, layout);
        drawButton(context, theme, layout.reset, "Reset to default", layout.reset.contains(mouseX, mouseY));
        drawButton(context, theme, layout.done, "Done", layout.done.contains(mouseX, mouseY));
        // Drawn last so its dimming overlay covers everything else while it is open.
        if (!this.activeColorKey.isBlank()) {
            drawColorPicker(context, theme);
        }
    }

    /**
     * Draws one option card: background that changes on hover, label and description on the left,
     * and a control on the right picked by the option type.
     */
    private void drawOption(class_332 context, UiTheme theme, Rect rect, Option option, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, hovered ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, theme.border());
        // Quick-message rows leave 148 px for the ON and Delete buttons, which span right-116 to
        // right-12; other rows keep text to the left half, minus 16. Both keep at least 80 px.
        int textMax = option.type == OptionType.QUICK_MESSAGE ? Math.max(80, rect.w - 148) : Math.max(80, rect.w / 2 - 16);
        drawScrollingText(context, option.label, rect.x + 12, rect.y + 7, textMax, theme.text());
        drawScrollingText(context, option.description, rect.x + 12, rect.y + 22, textMax, theme.mutedText());
        switch (option.type) {
            case TOGGLE -> GuiRenderUtils.drawToggle(context, rect.right() - 48, rect.y + 14, 36, 18, theme, toggleValue(option), hovered);
            case SLIDER -> drawSlider(context, theme, rect, option, hovered);
            case CHOICE -> drawValue(context, theme, rect, choiceValue(option));
            case COLOR -> drawColorValue(context, theme, rect, colorValue(option));
            case QUICK_MESSAGE -> drawQuickMessageControls(context, theme, rect, option, mouseX, mouseY);
            default -> {
            }
        }
    }

    /**
     * The slider fills the right half of the card; updateSlider uses the same x and width to map
     * clicks back, so the two must change together.
     */
    private void drawSlider(class_332 context, UiTheme theme, Rect rect, Option option, boolean hovered) {
        int sliderX = rect.x + rect.w / 2;
        int sliderY = rect.y + 20;
        int sliderW = rect.w / 2 - 22;
        float value = numberValue(option);
        // Maps the value onto 0..1 of the range, for example totemScale 0.55 in 0.3..1.0 gives
        // about 0.357.
        float progress = (value - option.min) / (option.max - option.min);
        GuiRenderUtils.drawSlider(context, sliderX, sliderY, sliderW, progress, theme, hovered);
        String valueText = option.formatValue(value);
        context.method_27535(field_22793, class_2561.method_43470(valueText), sliderX, rect.y + 7, theme.text());
    }

    /**
     * Right-aligns the current choice text 12 px inside the card edge, measured with
     * field_22793.method_1727.
     */
    private void drawValue(class_332 context, UiTheme theme, Rect rect, String value) {
        int textWidth = field_22793.method_1727(value);
        context.method_27535(field_22793, class_2561.method_43470(value), rect.right() - textWidth - 12, rect.y + 15, theme.accent());
    }

    /**
     * Draws a 22x22 swatch of the stored color 12 px inside the card's right edge, then a border
     * around it.
     */
    private void drawColorValue(class_332 context, UiTheme theme, Rect rect, int color) {
        context.method_25294(rect.right() - 34, rect.y + 13, rect.right() - 12, rect.y + 35, color);
        GuiRenderUtils.outlineRoundedRect(context, rect.right() - 34, rect.y + 13, 22, 22, theme.border());
    }

    /**
     * Draws the phrase input, highlighted and accent-outlined while focused, with its Add phrase
     * button beside it.
     */
    private void drawQuickMessageInput(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        int fill = this.quickMessageInputFocused ? theme.cardHover() : theme.card();
        GuiRenderUtils.fillRoundedRect(context, layout.quickInput.x, layout.quickInput.y, layout.quickInput.w, layout.quickInput.h, GuiRenderUtils.RADIUS_MEDIUM, fill);
        GuiRenderUtils.outlineRoundedRect(context, layout.quickInput.x, layout.quickInput.y, layout.quickInput.w, layout.quickInput.h, this.quickMessageInputFocused ? theme.accent() : theme.border());
        // Shows a muted hint while the input is blank; the typed text is drawn as a marquee once
        // it is wider than the box.
        String text = this.quickMessageInput.isBlank() ? "Type phrase to add..." : this.quickMessageInput;
        int color = this.quickMessageInput.isBlank() ? theme.mutedText() : theme.text();
        drawScrollingText(context, text, layout.quickInput.x + 10, layout.quickInput.y + 10, layout.quickInput.w - 20, color);
        drawButton(context, theme, layout.quickAdd, "Add phrase", layout.quickAdd.contains(mouseX, mouseY));
    }

    /**
     * The ON/OFF label comes from the enabled flag baked into the option when options() was built.
     */
    private void drawQuickMessageControls(class_332 context, UiTheme theme, Rect rect, Option option, int mouseX, int mouseY) {
        Rect toggle = quickToggleRect(rect);
        Rect delete = quickDeleteRect(rect);
        boolean enabled = quickMessageEnabled(option);
        drawButton(context, theme, toggle, enabled ? "ON" : "OFF", toggle.contains(mouseX, mouseY));
        drawButton(context, theme, delete, "Delete", delete.contains(mouseX, mouseY));
    }

    /**
     * Draws the bottom summary card; the ids handled here compute a line from live config values,
     * others get a fixed sentence.
     */
    private void drawPreview(class_332 context, UiTheme theme, Layout layout) {
        Rect rect = layout.preview;
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, theme.card());
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, theme.border());
        context.method_27535(field_22793, class_2561.method_43470("Preview"), rect.x + 12, rect.y + 10, theme.text());
        // Defaults and ranges here repeat those of the matching sliders in options(); the
        // percentage is value times 100 with no decimals, so fireHeight 0.35 reads "Fire height:
        // 35%".
        String summary = switch (module.id()) {
            case "low_fire" -> "Fire height: %.0f%%".formatted(config().number("fireHeight", 0.35F, 0.0F, 1.0F) * 100.0F);
            case "low_shield" -> "Shield offset: %.0f%%".formatted(config().number("shieldYOffset", 0.45F, 0.0F, 1.0F) * 100.0F);
            case "small_totem" -> "Totem scale: %.0f%%".formatted(config().number("totemScale", 0.55F, 0.3F, 1.0F) * 100.0F);
            case "color_adjustments" -> "Brightness %.0f%%, saturation %.0f%%, contrast %.0f%%".formatted(config().number("brightness", 0.0F, -0.5F, 0.5F) * 100.0F, config().number("saturation", 1.0F, 0.0F, 2.0F) * 100.0F, config().number("contrast", 1.0F, 0.5F, 1.5F) * 100.0F);
            case "chat_quick_messages" -> "%d phrases saved, %d active".formatted(quickMessages().size(), activeQuickMessageCount());
            case "food_preview" -> "Shows food, saturation and healing preview while holding food";
            default -> module instanceof HudElement ? "HUD element: position and style saved" : "Local visual/informational settings saved";
        };
        context.method_27535(field_22793, class_2561.method_43470(summary), rect.x + 12, rect.y + 30, theme.mutedText());
    }

    /**
     * Draws the scrollbar and row counter only when rows overflow the option area.
     */
    private void drawOptionScrollbar(class_332 context, UiTheme theme, Layout layout, int optionCount) {
        int max = maxOptionScroll(layout, optionCount);
        if (max <= 0) {
            return;
        }
        int trackX = layout.optionArea.right() - 5;
        int trackY = layout.optionArea.y;
        int trackH = layout.optionArea.h;
        int visibleRows = visibleOptionRows(layout);
        int totalRows = optionRows(optionCount, optionColumns(layout));
        // Thumb length follows the visible share, with an 18 px minimum; for a 183 px track with 3
        // of 5 rows visible it is 183*3/5 = 109 px.
        int thumbH = Math.max(18, trackH * visibleRows / totalRows);
        // Positions the thumb by the eased scroll over max, so at max it touches the bottom of the
        // track, and it moves smoothly with the cards.
        int thumbY = trackY + Math.round((trackH - thumbH) * (this.animatedOptionScrollRow / max));
        GuiRenderUtils.fillRoundedRect(context, trackX, trackY, 4, trackH, 2, theme.border());
        GuiRenderUtils.fillRoundedRect(context, trackX - 1, thumbY, 6, thumbH, 3, theme.accent());
        // The counter shows the first visible row, one-based, against the total, for example "Row
        // 3/5" at optionScrollRow 2.
        context.method_27535(field_22793, class_2561.method_43470("Row %d/%d".formatted(this.optionScrollRow + 1, totalRows)), layout.optionArea.right() - 68, layout.optionArea.bottom() + 4, theme.mutedText());
    }

    /**
     * Builds the option list fresh on each call: HUD options first for HudElement modules, then
     * the module's own options chosen by id. The order fixes grid placement, so reordering moves
     * cards.
     */
    private List<Option> options() {
        List<Option> options = new ArrayList<>();
        addHudOptions(options);
        switch (module.id()) {
            case "low_fire" -> {
                options.add(Option.slider("fireHeight", "Fire Height", "Controls how low the fire overlay appears.", 0.0F, 1.0F, 0.35F, true));
                options.add(Option.slider("fireOpacity", "Fire Opacity", "Controls fire overlay transparency.", 0.2F, 1.0F, 1.0F, true));
                options.add(Option.slider("fireScale", "Fire Scale", "Controls visual size of fire overlay.", 0.5F, 1.0F, 0.8F, true));
                options.add(Option.toggle("onlyInFirstPerson", "Only First Person", "Apply only while using first-person view.", true));
                options.add(Option.toggle("keepVanillaWhenOff", "Vanilla When Off", "Restore the normal overlay when disabled.", true));
            }
            case "low_shield" -> {
                options.add(Option.slider("shieldYOffset", "Shield Y Offset", "Moves the first-person shield lower.", 0.0F, 1.0F, 0.45F, true));
                options.add(Option.slider("shieldXOffset", "Shield X Offset", "Moves the shield sideways locally.", -0.5F, 0.5F, 0.0F, true));
                options.add(Option.slider("shieldScale", "Shield Scale", "Changes the local first-person shield size.", 0.5F, 1.0F, 0.8F, true));
                options.add(Option.choice("animationMode", "Animation Mode", "Changes the visual lowering style.", "LOW", "VANILLA", "LOW", "MINIMAL"));
            }
            case "small_totem" -> {
                options.add(Option.slider("totemScale", "Totem Scale", "Changes totem animation size.", 0.3F, 1.0F, 0.55F, true));
                options.add(Option.slider("totemXOffset", "Totem X Offset", "Moves the local totem animation sideways.", -0.5F, 0.5F, 0.0F, true));
                options.add(Option.slider("totemYOffset", "Totem Y Offset", "Moves the local totem animation vertically.", -0.5F, 0.5F, 0.0F, true));
                options.add(Option.slider("animationSpeed", "Animation Speed", "Controls local animation speed.", 0.5F, 1.5F, 1.0F, true));
                options.add(Option.toggle("showParticles", "Show Particles", "Keeps local totem particles visible.", true));
            }
            case "block_overlay" -> {
                options.add(Option.color("color", "Color", "Selected block outline color.", 0xFF3A9BFF));
                options.add(Option.slider("alpha", "Alpha", "Outline transparency.", 0.1F, 1.0F, 0.75F, true));
                options.add(Option.slider("lineWidth", "Line Width", "Outline thickness.", 1.0F, 4.0F, 1.0F, false));
                options.add(Option.toggle("showFill", "Show Fill", "Draw a subtle fill on the selected block.", false));
                options.add(Option.slider("fillAlpha", "Fill Alpha", "Fill transparency.", 0.0F, 0.5F, 0.12F, true));
                options.add(Option.toggle("pulseEffect", "Pulse Effect", "Animate the local outline alpha.", false));
            }
            case "chat_quick_messages" -> {
                List<QuickMessage> messages = quickMessages();
                // Each phrase yields three consecutive options whose keys carry its list index, so
                // the same index reaches the same stored phrase until the list changes; a delete
                // shifts later indices down, and the next rebuild follows.
                for (int i = 0; i < messages.size(); i++) {
                    QuickMessage message = messages.get(i);
                    options.add(Option.quickMessage(i, message.text(), message.enabled()));
                    // Slider values are seconds here, while storage is milliseconds; setNumber
                    // converts back.
                    options.add(Option.slider("quickCooldown." + i, "Cooldown", "Seconds between automatic sends for this phrase.", 1.0F, 300.0F, message.cooldownMs() / 1000.0F, false));
                    options.add(Option.slider("quickStartDelay." + i, "Start Delay", "Seconds before this phrase starts after enabling the module.", 0.0F, 300.0F, message.startDelayMs() / 1000.0F, false));
                }
            }
            case "custom_hitboxes" -> {
                options.add(Option.toggle("showPlayers", "Show Players", "Draw local boxes for visible players only.", true));
                options.add(Option.toggle("showAnimals", "Show Animals", "Draw local boxes for visible animals.", true));
                options.add(Option.toggle("showMobs", "Show Mobs", "Draw local boxes for visible mobs.", false));
                options.add(Option.color("color", "Color", "Hitbox line color.", 0xFF3A9BFF));
                options.add(Option.slider("alpha", "Alpha", "Line transparency.", 0.1F, 1.0F, 0.65F, true));
                options.add(Option.slider("lineWidth", "Line Width", "Visual line thickness.", 1.0F, 6.0F, 1.0F, false));
                options.add(Option.toggle("onlyWhenLookingAtEntity", "Only Targeted", "Render only for the entity under crosshair.", true));
                options.add(Option.toggle("highlightReachable", "Reach Highlight", "Change style when the targeted entity can be hit.", true));
                options.add(Option.color("reachableColor", "Reach Color", "Color used when the target can be hit.", 0xFF44D17A));
                options.add(Option.slider("reachableLineWidth", "Reach Line Width", "Line thickness when the target can be hit.", 1.0F, 8.0F, 2.0F, false));
                options.add(Option.slider("hitReachDistance", "Hit Distance", "Visual distance used for the reachable highlight.", 2.0F, 6.0F, 3.2F, false));
                options.add(Option.toggle("doNotRenderThroughWalls", "No Through Walls", "Never render boxes through blocks.", true));
            }
            case "item_physics" -> {
                options.add(Option.toggle("layFlat", "Lay Flat", "Render dropped items flatter.", true));
                options.add(Option.toggle("disableBobbing", "Disable Bobbing", "Stops local up-down item animation.", true));
                options.add(Option.slider("scale", "Item Scale", "Changes local dropped item size.", 0.5F, 1.5F, 1.0F, true));
                options.add(Option.toggle("performanceMode", "Performance Mode", "Keep item rendering simple and stable.", true));
            }
            case "dropped_item_labels" -> {
                options.add(Option.slider("maxDistance", "Label Distance", "Maximum distance for dropped item labels.", 4.0F, 64.0F, 24.0F, false));
                options.add(Option.slider("labelScale", "Label Scale", "Changes the size of dropped item labels.", 0.65F, 1.5F, 1.0F, true));
                options.add(Option.toggle("showStackCount", "Stack Count", "Shows the number of items in a dropped stack.", true));
            }
            // These two ids get no options of their own, only HUD options if the module is a
            // HudElement.
            case "shulker_preview", "no_explosion_particles" -> {
            }
            case "color_adjustments" -> {
                options.add(Option.slider("brightness", "Brightness", "Adjusts local visual brightness.", -0.5F, 0.5F, 0.0F, true));
                options.add(Option.slider("saturation", "Saturation", "Adjusts local visual saturation.", 0.0F, 2.0F, 1.0F, true));
                options.add(Option.slider("contrast", "Contrast", "Adjusts local visual contrast.", 0.5F, 1.5F, 1.0F, true));
                options.add(Option.toggle("showOnlyInGame", "Only In Game", "Keep the filter away from menus.", true));
            }

            case "food_preview" -> {
                options.add(Option.toggle("showTooltipDetails", "Food Tooltips", "Add hunger, saturation and healing values to food tooltips.", true));
                options.add(Option.toggle("showSaturationHud", "Saturation Outline", "Outline vanilla hunger icons with current saturation.", true));
                options.add(Option.toggle("showFoodGain", "Food Preview", "Flash predicted hunger directly in the vanilla hunger bar.", true));
                options.add(Option.toggle("showSaturationGain", "Saturation Preview", "Flash predicted saturation as hunger icon outlines.", true));
                options.add(Option.toggle("showHealingPreview", "Healing Preview", "Flash estimated natural regeneration in the vanilla health bar.", true));
            }
            case "safe_fps_boost" -> {
                options.add(Option.choice("mode", "Optimization Mode", "Chooses safe client-side performance hints.", "BALANCED", "LIGHT", "BALANCED", "AGGRESSIVE"));
                options.add(Option.toggle("reduceParticles", "Reduce Particles", "Lower visual particle load locally.", true));
                options.add(Option.toggle("quietHudUpdates", "Quiet HUD Updates", "Refresh HUD text less often.", true));
                options.add(Option.slider("hudRefreshMs", "HUD Refresh", "Target HUD refresh interval.", 50.0F, 1000.0F, 250.0F, false));
            }
            case "ping_optimizer" -> {
                options.add(Option.choice("mode", "Optimizer Mode", "Controls how strongly the local latency guard reacts.", "BALANCED", "LIGHT", "BALANCED", "AGGRESSIVE"));
                options.add(Option.toggle("reduceOverlayWork", "Overlay Spike Guard", "Throttle extra chat overlays during ping spikes.", true));
                options.add(Option.slider("latencyGuardMs", "Latency Guard", "Ping threshold that activates the guard.", 40.0F, 400.0F, 120.0F, false));
                options.add(Option.slider("jitterGuardMs", "Jitter Guard", "Ping jump threshold that activates the guard.", 5.0F, 160.0F, 35.0F, false));
                options.add(Option.slider("overlayThrottleMs", "Overlay Throttle", "Minimum delay between guarded overlay scans.", 80.0F, 600.0F, 180.0F, false));
                options.add(Option.slider("sampleIntervalMs", "Sample Interval", "How often ping is sampled.", 250.0F, 2000.0F, 750.0F, false));
            }
            // Ids not listed above get the generic text color, background, scale and style
            // options.
            default -> addGenericOptions(options);
        }
        return options;
    }

    /**
     * Adds shared HUD options, then extras for armor and inventory config types and for a few
     * module ids.
     */
    private void addHudOptions(List<Option> options) {
        if (!(module instanceof HudElement)) {
            return;
        }
        // Position slider ranges span the current screen size, with a 100 px minimum so the range
        // never collapses to zero.
        options.add(Option.slider("hudPositionX", "Position X", "Horizontal HUD position.", 0.0F, Math.max(100.0F, this.field_22789), 6.0F, false));
        options.add(Option.slider("hudPositionY", "Position Y", "Vertical HUD position.", 0.0F, Math.max(100.0F, this.field_22790), 6.0F, false));
        options.add(Option.slider("hudScale", "HUD Scale", "Changes this HUD element size.", 0.5F, 2.5F, 1.0F, true));
        options.add(Option.color("textColor", "Text Color", "HUD text color.", 0xFFFFFFFF));
        // hotbar_key_hints is the one HUD module whose background defaults to off.
        boolean backgroundByDefault = !module.id().equals("hotbar_key_hints");
        options.add(Option.toggle("showBackground", "Show Background", "Draw a background behind this HUD element.", backgroundByDefault));
        options.add(Option.slider("backgroundOpacity", "Background Opacity", "Background transparency.", 0.0F, 1.0F, 0.45F, true));
        options.add(Option.toggle("borderEnabled", "HUD Border", "Draw a colored outline around this HUD element.", false));
        options.add(Option.color("borderColor", "Border Color", "Choose any border color from the full color palette.", 0xFF3A9BFF));
        options.add(Option.slider("borderThickness", "Border Thickness", "Changes the HUD outline thickness.", 1.0F, 6.0F, 1.0F, false));

        // Choice defaults come from the armor config's current enum values, so a reset value there
        // shows without a separate lookup.
        if (config() instanceof ElneLorConfig.ArmorHudConfig armorConfig) {
            options.add(Option.choice("armorLayout", "Armor Layout", "Direction of armor icons.", armorConfig.getLayout().name(), "HORIZONTAL", "VERTICAL"));
            options.add(Option.choice("armorDurability", "Durability Mode", "How durability is displayed.", armorConfig.getDisplayMode().name(), "NUMBER", "PERCENT", "BAR", "NUMBER_AND_BAR", "PERCENT_AND_BAR"));
            options.add(Option.toggle("showItemIcons", "Show Item Icons", "Render armor item icons.", true));
        }
        if (config() instanceof ElneLorConfig.InventoryPreviewConfig inventoryConfig) {
            options.add(Option.choice("inventoryMode", "Inventory Mode", "Which inventory rows are shown.", inventoryConfig.getMode().name(), "HOTBAR_ONLY", "MAIN_INVENTORY", "HOTBAR_AND_MAIN"));
            options.add(Option.toggle("showStackCounts", "Stack Counts", "Show stack count overlays.", inventoryConfig.isShowStackCount()));
            options.add(Option.toggle("showMainInventory", "Main Inventory", "Include main inventory rows.", true));
            options.add(Option.slider("slotSize", "Slot Size", "Visual slot size preference.", 12.0F, 24.0F, 18.0F, false));
        }
        if (module.id().equals("cps_counter")) {
            options.add(Option.toggle("showLeftClick", "Show Left Click", "Show left click CPS.", true));
            options.add(Option.toggle("showRightClick", "Show Right Click", "Show right click CPS.", true));
            options.add(Option.choice("displayMode", "Display Mode", "CPS label style.", "LEFT_RIGHT", "LEFT_RIGHT", "TOTAL", "COMPACT"));
        }
        if (module.id().equals("ping_helper") || module.id().equals("ping_display")) {
            options.add(Option.toggle("showAveragePing", "Average Ping", "Show average ping value.", true));
            options.add(Option.toggle("showMinMaxPing", "Min/Max Ping", "Show ping range.", false));
            options.add(Option.toggle("showStatus", "Status Label", "Show good, unstable or high status.", true));
            options.add(Option.slider("warningThresholdMs", "Warning Threshold", "Ping value considered high.", 50.0F, 300.0F, 120.0F, false));
        }
        if (module.id().equals("compass_overlay")) {
            options.add(Option.choice("style", "Style", "Compass display style.", "SIMPLE_TEXT", "SIMPLE_TEXT", "COMPACT", "BAR"));
            options.add(Option.toggle("showDegrees", "Show Degrees", "Display numeric direction.", false));
        }
        if (module.id().equals("status_effects_hud")) {
            options.add(Option.choice("displayMode", "Display Mode", "Changes the active effects layout.", "VERTICAL", "VERTICAL", "HORIZONTAL", "COMPACT"));
            options.add(Option.toggle("showDuration", "Show Duration", "Shows the remaining effect time.", true));
            options.add(Option.toggle("showAmplifier", "Show Level", "Shows effect levels such as II or III.", true));
        }
        if (module.id().equals("horse_stats")) {
            options.add(Option.toggle("showHealth", "Show Health", "Show horse health.", true));
            options.add(Option.toggle("showSpeed", "Show Speed", "Show horse speed estimate.", true));
            options.add(Option.toggle("showJump", "Show Jump", "Show horse jump estimate.", true));
            options.add(Option.toggle("onlyLookingAtHorse", "Only Looking At Horse", "Show only while pointing at a horse.", true));
        }
    }

    /**
     * Fallback option set for module ids not matched in options().
     */
    private void addGenericOptions(List<Option> options) {
        options.add(Option.color("textColor", "Text Color", "Primary text or accent color.", 0xFFFFFFFF));
        options.add(Option.toggle("showBackground", "Show Background", "Draw a subtle module background.", true));
        options.add(Option.slider("scale", "Scale", "Local visual scale preference.", 0.5F, 2.0F, 1.0F, true));
        options.add(Option.choice("style", "Style", "Visual presentation style.", "DEFAULT", "DEFAULT", "COMPACT", "DETAILED"));
    }

    /**
     * Looks the module's config up again on each call rather than caching it.
     */
    private ElneLorConfig.ModuleConfig config() {
        ElneLorConfig.ModuleConfig config = ElneLorConfigManager.getInstance().getConfig().getModuleConfig(module.id());
        // A null result from getModuleConfig falls back to the object from getSafeFpsBoost, so
        // callers never handle null.
        return config == null ? ElneLorConfigManager.getInstance().getConfig().getSafeFpsBoost() : config;
    }

    /**
     * Reads a boolean by option key, with the option's default passed as the fallback.
     */
    private boolean toggleValue(Option option) {
        return config().toggle(option.key, option.defaultToggle);
    }

    /**
     * Routes toggle keys that have dedicated setters on the inventory-preview and armor config
     * types to those setters, and all other keys to the generic setToggle; every path ends with
     * save().
     */
    private void setToggle(Option option, boolean value) {
        if (config() instanceof ElneLorConfig.InventoryPreviewConfig inventoryConfig) {
            switch (option.key) {
                case "showStackCounts" -> inventoryConfig.setShowStackCount(value);
                case "showBackground" -> inventoryConfig.setShowBackground(value);
                default -> config().setToggle(option.key, value);
            }
        } else if (config() instanceof ElneLorConfig.ArmorHudConfig armorConfig && option.key.equals("showEmptySlots")) {
            armorConfig.setShowEmptySlots(value);
        } else {
            config().setToggle(option.key, value);
        }
        save();
    }

    /**
     * Resolves a slider value: quick-message times from the parsed phrases, HUD position and scale
     * from the HudElement, everything else from config().number with the option's default and
     * range.
     */
    private float numberValue(Option option) {
        // Missing phrases, such as an index past the end, fall back to 20 s cooldown and 0 s delay
        // for display.
        if (isQuickCooldownKey(option.key)) {
            QuickMessage message = quickMessageForKey(option.key);
            return message == null ? 20.0F : message.cooldownMs() / 1000.0F;
        }
        if (isQuickStartDelayKey(option.key)) {
            QuickMessage message = quickMessageForKey(option.key);
            return message == null ? 0.0F : message.startDelayMs() / 1000.0F;
        }
        // Position and scale belong to the HudElement, not to the config map, so they are read
        // from it directly.
        if (module instanceof HudElement hudElement) {
            return switch (option.key) {
                case "hudPositionX" -> hudElement.x();
                case "hudPositionY" -> hudElement.y();
                case "hudScale" -> hudElement.scale();
                default -> config().number(option.key, option.defaultNumber, option.min, option.max);
            };
        }
        return config().number(option.key, option.defaultNumber, option.min, option.max);
    }

    /**
     * Writes a slider value to the same place numberValue reads it from.
     */
    private void setNumber(Option option, float value) {
        if (isQuickCooldownKey(option.key) || isQuickStartDelayKey(option.key)) {
            // Seconds become milliseconds with rounding, for example 12.3456 s becomes 12346 ms;
            // no save() follows here because saveQuickMessages already saves.
            setQuickMessageTime(option.key, Math.round(value * 1000.0F));
            return;
        }
        if (module instanceof HudElement hudElement) {
            switch (option.key) {
                case "hudPositionX" -> hudElement.setPosition(Math.round(value), hudElement.y());
                case "hudPositionY" -> hudElement.setPosition(hudElement.x(), Math.round(value));
                case "hudScale" -> hudElement.setScale(value);
                default -> config().setNumber(option.key, value, option.min, option.max);
            }
        } else {
            config().setNumber(option.key, value, option.min, option.max);
        }
        save();
    }

    /**
     * Reads a choice, preferring the typed enum getters of the armor and inventory-preview configs
     * for their own keys.
     */
    private String choiceValue(Option option) {
        if (config() instanceof ElneLorConfig.ArmorHudConfig armorConfig) {
            if (option.key.equals("armorLayout")) return armorConfig.getLayout().name();
            if (option.key.equals("armorDurability")) return armorConfig.getDisplayMode().name();
        }
        if (config() instanceof ElneLorConfig.InventoryPreviewConfig inventoryConfig && option.key.equals("inventoryMode")) {
            return inventoryConfig.getMode().name();
        }
        return config().choice(option.key, option.defaultChoice);
    }

    /**
     * Advances a choice to the next entry of option.choices, wrapping around, and stores it.
     */
    private void cycleChoice(Option option) {
        String current = choiceValue(option);
        int index = 0;
        // A stored value not in the list leaves index at 0, so the next click selects choices[1].
        for (int i = 0; i < option.choices.length; i++) {
            if (option.choices[i].equals(current)) {
                index = i;
                break;
            }
        }
        // Modulo wraps the last entry back to the first: with VANILLA, LOW, MINIMAL, LOW goes to
        // MINIMAL and MINIMAL to VANILLA.
        String next = option.choices[(index + 1) % option.choices.length];
        // These keys go through valueOf, so each of their choice strings has to name a constant of
        // its enum or valueOf throws.
        if (config() instanceof ElneLorConfig.ArmorHudConfig armorConfig) {
            if (option.key.equals("armorLayout")) {
                armorConfig.setLayout(ArmorHudLayout.valueOf(next));
                save();
                return;
            }
            if (option.key.equals("armorDurability")) {
                armorConfig.setDisplayMode(ArmorDurabilityDisplayMode.valueOf(next));
                save();
                return;
            }
        }
        if (config() instanceof ElneLorConfig.InventoryPreviewConfig inventoryConfig && option.key.equals("inventoryMode")) {
            inventoryConfig.setMode(InventoryPreviewMode.valueOf(next));
        } else {
            config().setChoice(option.key, next);
        }
        save();
    }

    /**
     * Parses the stored hex color, using the option's default when the text is not valid hex.
     */
    private int colorValue(Option option) {
        String value = config().choice(option.key, "%08X".formatted(option.defaultColor));
        try {
            // Parsing as long and casting to int keeps the bits of values with the top bit set,
            // such as "FF3A9BFF", which parseInt would reject.
            return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException exception) {
            return option.defaultColor;
        }
    }

    /**
     * Draws the modal picker: a dim overlay, a centered panel with a title and hint, and the
     * palette sampled from colorFromPalette.
     */
    private void drawColorPicker(class_332 context, UiTheme theme) {
        Rect picker = colorPickerRect();
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x78000000);
        GuiRenderUtils.fillRoundedPanel(context, picker.x, picker.y, picker.w, picker.h, 10, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, picker.x, picker.y, picker.w, picker.h, 10, theme.borderHover());
        context.method_27535(field_22793, class_2561.method_43470("Choose color"), picker.x + 12, picker.y + 10, theme.text());
        context.method_27535(field_22793, class_2561.method_43470("Click a point on the palette"), picker.x + 12, picker.y + 24, theme.mutedText());

        Rect palette = colorPaletteRect(picker);
        // Fills the palette in 3x3 px blocks, each colored from its top-left corner; Math.min
        // trims the last blocks so they stay inside the palette edges.
        for (int px = 0; px < palette.w; px += 3) {
            for (int py = 0; py < palette.h; py += 3) {
                context.method_25294(palette.x + px, palette.y + py, Math.min(palette.right(), palette.x + px + 3), Math.min(palette.bottom(), palette.y + py + 3), colorFromPalette(palette, palette.x + px, palette.y + py));
            }
        }
        GuiRenderUtils.outlineRoundedRect(context, palette.x, palette.y, palette.w, palette.h, GuiRenderUtils.RADIUS_SMALL, 0xDDFFFFFF);
    }

    /**
     * Centers a box of at most 250x170 px, shrinking it to keep 12 px of margin on each side of
     * small screens.
     */
    private Rect colorPickerRect() {
        int pickerWidth = Math.min(250, this.field_22789 - 24);
        int pickerHeight = Math.min(170, this.field_22790 - 24);
        return new Rect((this.field_22789 - pickerWidth) / 2, (this.field_22790 - pickerHeight) / 2, pickerWidth, pickerHeight);
    }

    /**
     * Insets the palette 12 px on left, right and bottom and 43 px at the top, leaving room for
     * the two text lines above it.
     */
    private static Rect colorPaletteRect(Rect picker) {
        return new Rect(picker.x + 12, picker.y + 43, picker.w - 24, picker.h - 55);
    }

    /**
     * Maps a point to a color: hue from the horizontal fraction, saturation fixed at 0.95,
     * brightness from the vertical fraction. Clicks and drawing share it, so the picked color
     * matches the drawn block.
     */
    private static int colorFromPalette(Rect palette, double mouseX, double mouseY) {
        float hue = Math.clamp((float) ((mouseX - palette.x) / Math.max(1, palette.w)), 0.0F, 1.0F);
        // Brightness falls from 1.0 at the top to 0.18 at the bottom edge; Math.max(1, ...) avoids
        // dividing by zero on a collapsed palette.
        float brightness = 1.0F - Math.clamp((float) ((mouseY - palette.y) / Math.max(1, palette.h)), 0.0F, 1.0F) * 0.82F;
        int rgb = Color.HSBtoRGB(hue, 0.95F, brightness);
        // Forces full opacity, because HSBtoRGB's alpha bits are dropped by the mask.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    /**
     * Turns a mouse x into a slider value using the geometry drawSlider draws with.
     */
    private void updateSlider(Option option, Rect row, double mouseX) {
        int sliderX = row.x + row.w / 2;
        int sliderW = row.w / 2 - 22;
        // For a 326 px card the slider starts at x+163 and is 141 px wide; a mouse at x+233.5
        // gives progress 0.5, so a 0..1 range stores 0.5. Points past either end clamp to min or
        // max.
        float progress = Math.clamp((float) ((mouseX - sliderX) / sliderW), 0.0F, 1.0F);
        setNumber(option, option.min + (option.max - option.min) * progress);
    }

    /**
     * Switches on the quick input, the Add button and the lower start of the option area in
     * layout().
     */
    private boolean isQuickMessagesScreen() {
        return module.id().equals("chat_quick_messages");
    }

    /**
     * For this id the enable button shows "Always enabled" and ignores clicks.
     */
    private boolean isAlwaysEnabledModule() {
        return module.id().equals("scoreboard_hud");
    }

    /**
     * Parses the stored phrases. A line is normally "enabled TAB cooldownMs TAB startDelayMs TAB
     * text"; a two-field "enabled TAB text" line and a line with no tab are also read.
     */
    private List<QuickMessage> quickMessages() {
        List<QuickMessage> messages = new ArrayList<>();
        String raw = config().text(QUICK_MESSAGES_KEY, "");
        if (raw.isBlank()) {
            return messages;
        }
        // Splitting on any line break lets CRLF and LF text both parse; blank lines are skipped.
        for (String line : raw.split("\\R")) {
            if (line.isBlank()) {
                continue;
            }
            boolean enabled = true;
            long cooldownMs = DEFAULT_QUICK_MESSAGE_COOLDOWN_MS;
            long startDelayMs = 0L;
            String text = line;
            // A limit of 4 keeps later tabs inside the text. "0\t45000\t5000\tHi" gives disabled,
            // 45 s cooldown, 5 s delay, text "Hi".
            String[] parts = line.split("\t", 4);
            if (parts.length >= 4) {
                enabled = parts[0].equals("1");
                cooldownMs = parseLong(parts[1], DEFAULT_QUICK_MESSAGE_COOLDOWN_MS, 1000L, MAX_QUICK_MESSAGE_COOLDOWN_MS);
                startDelayMs = parseLong(parts[2], 0L, 0L, MAX_QUICK_MESSAGE_START_DELAY_MS);
                text = parts[3];
            } else {
                // With fewer than four fields only the first tab counts: "1\t5\tHi" is read as
                // enabled with text "5\tHi" and default times. A line with no tab is enabled text.
                int separator = line.indexOf('\t');
                if (separator >= 0) {
                    enabled = line.substring(0, separator).equals("1");
                    text = line.substring(separator + 1);
                }
            }
            // Lines whose text is blank are dropped, so they never become options.
            if (!text.isBlank()) {
                messages.add(new QuickMessage(enabled, cooldownMs, startDelayMs, text));
            }
        }
        return messages;
    }

    /**
     * Writes the list back as one line per phrase in the four-field form, clamping both times,
     * then saves.
     */
    private void saveQuickMessages(List<QuickMessage> messages) {
        StringBuilder builder = new StringBuilder();
        for (QuickMessage message : messages) {
            // Sanitizing removes line breaks from the text, so each phrase stays on a single
            // stored line and quickMessages splits it back the same way.
            String text = sanitizeQuickMessage(message.text());
            if (text.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append('\n');
            }
            // The enabled flag is written as '1' or '0', the form quickMessages tests for with
            // equals("1").
            builder.append(message.enabled() ? '1' : '0').append('\t')
                    .append(Math.clamp(message.cooldownMs(), 1000L, MAX_QUICK_MESSAGE_COOLDOWN_MS)).append('\t')
                    .append(Math.clamp(message.startDelayMs(), 0L, MAX_QUICK_MESSAGE_START_DELAY_MS)).append('\t')
                    .append(text);
        }
        // Always writes the full list, so a delete or toggle rewrites the whole value.
        config().setText(QUICK_MESSAGES_KEY, builder.toString());
        save();
    }

    /**
     * Appends the typed phrase as an enabled entry with default times, then clears the input and
     * keeps focus for the next phrase.
     */
    private void addQuickMessage() {
        String text = sanitizeQuickMessage(this.quickMessageInput);
        // A blank or whitespace-only input adds nothing and just focuses the input.
        if (text.isBlank()) {
            this.quickMessageInputFocused = true;
            return;
        }
        // The list is reparsed from config so the new phrase goes after all stored ones.
        List<QuickMessage> messages = quickMessages();
        messages.add(new QuickMessage(true, DEFAULT_QUICK_MESSAGE_COOLDOWN_MS, 0L, text));
        saveQuickMessages(messages);
        this.quickMessageInput = "";
        this.quickMessageInputFocused = true;
    }

    /**
     * Acts on a quick-message row only when the click falls inside its Delete or ON/OFF button;
     * any other point in the row does nothing.
     */
    private void clickQuickMessage(Option option, Rect row, double mouseX, double mouseY) {
        int index = quickMessageIndex(option);
        List<QuickMessage> messages = quickMessages();
        if (index < 0 || index >= messages.size()) {
            return;
        }
        // Delete is checked first; removing an entry shifts the indices of later rows, which the
        // next options() rebuild picks up.
        if (quickDeleteRect(row).contains(mouseX, mouseY)) {
            messages.remove(index);
            saveQuickMessages(messages);
            return;
        }
        if (quickToggleRect(row).contains(mouseX, mouseY)) {
            QuickMessage current = messages.get(index);
            messages.set(index, new QuickMessage(!current.enabled(), current.cooldownMs(), current.startDelayMs(), current.text()));
            saveQuickMessages(messages);
        }
    }

    /**
     * Returns the phrase a cooldown or start-delay key points at, or null for a bad or
     * out-of-range index.
     */
    private QuickMessage quickMessageForKey(String key) {
        int index = quickMessageIndex(key);
        List<QuickMessage> messages = quickMessages();
        return index >= 0 && index < messages.size() ? messages.get(index) : null;
    }

    /**
     * Replaces one time field of a phrase, clamped to its range, and saves; bad indices are
     * ignored.
     */
    private void setQuickMessageTime(String key, long valueMs) {
        int index = quickMessageIndex(key);
        List<QuickMessage> messages = quickMessages();
        if (index < 0 || index >= messages.size()) {
            return;
        }
        QuickMessage current = messages.get(index);
        if (isQuickCooldownKey(key)) {
            messages.set(index, new QuickMessage(current.enabled(), Math.clamp(valueMs, 1000L, MAX_QUICK_MESSAGE_COOLDOWN_MS), current.startDelayMs(), current.text()));
        } else {
            messages.set(index, new QuickMessage(current.enabled(), current.cooldownMs(), Math.clamp(valueMs, 0L, MAX_QUICK_MESSAGE_START_DELAY_MS), current.text()));
        }
        saveQuickMessages(messages);
    }

    /**
     * Counts enabled phrases for the preview summary by reparsing the stored text.
     */
    private int activeQuickMessageCount() {
        int count = 0;
        for (QuickMessage message : quickMessages()) {
            if (message.enabled()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Null becomes an empty string; CR and LF become spaces and the ends are trimmed.
     */
    private static String sanitizeQuickMessage(String text) {
        return text == null ? "" : text.replace('\n', ' ').replace('\r', ' ').trim();
    }

    private static int quickMessageIndex(Option option) {
        return quickMessageIndex(option.key);
    }

    /**
     * Extracts the list index from "quickCooldown.N", "quickStartDelay.N" or any key ending in
     * ".N"; "quickMessage.3" gives 3.
     */
    private static int quickMessageIndex(String key) {
        if (key.startsWith("quickCooldown.")) {
            return parseQuickIndex(key, "quickCooldown.".length());
        }
        if (key.startsWith("quickStartDelay.")) {
            return parseQuickIndex(key, "quickStartDelay.".length());
        }
        // Keys without a dot, or ending in a dot, give -1, which every caller treats as no phrase.
        int dot = key.lastIndexOf('.');
        if (dot < 0 || dot == key.length() - 1) {
            return -1;
        }
        return parseQuickIndex(key, dot + 1);
    }

    /**
     * Non-numeric suffixes give -1 rather than throwing.
     */
    private static int parseQuickIndex(String key, int start) {
        try {
            return Integer.parseInt(key.substring(start));
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    /**
     * Prefix test shared by numberValue, setNumber and setQuickMessageTime.
     */
    private static boolean isQuickCooldownKey(String key) {
        return key.startsWith("quickCooldown.");
    }

    private static boolean isQuickStartDelayKey(String key) {
        return key.startsWith("quickStartDelay.");
    }

    /**
     * Parses and clamps a stored number; non-numeric text gives the fallback, which is not
     * clamped.
     */
    private static long parseLong(String value, long fallback, long min, long max) {
        try {
            return Math.clamp(Long.parseLong(value), min, max);
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Reads the enabled flag that Option.quickMessage stored in defaultToggle.
     */
    private static boolean quickMessageEnabled(Option option) {
        return option.defaultToggle;
    }

    /**
     * ON/OFF button box, 46x24, from right-116 to right-70 in the row.
     */
    private static Rect quickToggleRect(Rect row) {
        return new Rect(row.right() - 116, row.y + 11, 46, 24);
    }

    /**
     * Delete button box, 52x24, ending 12 px inside the row's right edge.
     */
    private static Rect quickDeleteRect(Rect row) {
        return new Rect(row.right() - 64, row.y + 11, 52, 24);
    }


    /**
     * Resets the module's options through the config, returns a HUD element to its default
     * position, then saves.
     */
    private void resetOptions() {
        config().resetModuleOptions();
        if (module instanceof HudElement hudElement) {
            hudElement.resetPosition();
        }
        save();
    }

    /**
     * Persists the whole configuration through the shared manager after each change.
     */
    private void save() {
        ElneLorConfigManager.getInstance().save();
    }

    /**
     * Wraps text in a literal component and forwards to the shared button drawer.
     */
    private void drawButton(class_332 context, UiTheme theme, Rect rect, String text, boolean hovered) {
        GuiRenderUtils.drawButton(context, field_22793, class_2561.method_43470(text), rect.x, rect.y, rect.w, rect.h, theme, hovered, false);
    }

    /**
     * Draws text once when it fits maxWidth; wider text scrolls left as a repeating marquee.
     */
    private void drawScrollingText(class_332 context, String text, int x, int y, int maxWidth, int color) {
        if (field_22793.method_1727(text) <= maxWidth) {
            context.method_27535(field_22793, class_2561.method_43470(text), x, y, color);
            return;
        }
        // The text is measured a second time here only on the marquee path.
        int textWidth = field_22793.method_1727(text);
        int gap = 28;
        int cycle = textWidth + gap;
        // The offset grows by 1 px every 35 ms and wraps at textWidth plus the 28 px gap; text 200
        // px wide wraps every 228 px.
        int offset = (int) ((System.currentTimeMillis() / 35L) % cycle);
        // method_44379 gets the box from x to x+maxWidth before the marquee is drawn and
        // method_44380 is called after it, so the two calls stay paired.
        context.method_44379(x, y - 1, x + maxWidth, y + field_22793.field_2000 + 2);
        context.method_27535(field_22793, class_2561.method_43470(text), x - offset, y, color);
        // The second copy is needed only once offset passes the gap; before that it would start at
        // or past x+textWidth, beyond maxWidth.
        if (offset > gap) {
            context.method_27535(field_22793, class_2561.method_43470(text), x + cycle - offset, y, color);
        }
        context.method_44380();
    }

    /**
     * Computes all panel and control rectangles from the current screen size.
     */
    private Layout layout() {
        int panelWidth = Math.min(720, this.field_22789 - 24);
        // Height is 82% of the screen, at least 360 px, but never more than the screen minus 24; a
        // 480 px screen gives 393, a 300 px screen gives 276.
        int panelHeight = Math.min(Math.max(360, (int) (this.field_22790 * 0.82F)), this.field_22790 - 24);
        int left = (this.field_22789 - panelWidth) / 2;
        int top = (this.field_22790 - panelHeight) / 2;
        Rect enabled = new Rect(left + 24, top + 70, panelWidth - 48, 28);
        // The input leaves 120 px at the right for the Add button and its 10 px gap.
        Rect quickInput = new Rect(left + 24, top + 108, panelWidth - 168, 28);
        Rect quickAdd = new Rect(quickInput.right() + 10, top + 108, 110, 28);
        Rect preview = new Rect(left + 24, top + panelHeight - 92, panelWidth - 48, 46);
        Rect reset = new Rect(left + 24, top + panelHeight - 36, (panelWidth - 58) / 2, 24);
        Rect done = new Rect(reset.right() + 10, top + panelHeight - 36, reset.w, 24);
        // On the quick messages screen the options start 38 px lower to make room for the input
        // row.
        int optionTop = isQuickMessagesScreen() ? top + 146 : top + 108;
        // The option area ends 10 px above the preview and is at least 46 px tall, one card; with
        // a 393 px panel it is 183 px, three rows.
        Rect optionArea = new Rect(left + 24, optionTop, panelWidth - 48, Math.max(46, preview.y - optionTop - 10));
        return new Layout(left, top, panelWidth, panelHeight, enabled, quickInput, quickAdd, optionArea, preview, reset, done);
    }

    /**
     * Places option index on the grid: column is index % columns, row is index / columns, rows 54
     * px apart and cards 46 px tall.
     */
    private Rect optionRect(Layout layout, int index) {
        int columns = optionColumns(layout);
        int column = index % columns;
        int row = index / columns;
        int w = (layout.width - 58 - (columns - 1) * 10) / columns;
        int x = layout.left + 24 + column * (w + 10);
        // The eased scroll shifts every card; in two columns index 5 sits in row 2, 108 px below
        // the top at zero scroll.
        int y = layout.optionArea.y + row * 54 - Math.round(this.animatedOptionScrollRow * 54.0F);
        return new Rect(x, y, w, 46);
    }

    /**
     * Panels at least 620 px wide use two columns; a 720 px panel gives cards (720-58-10)/2 = 326
     * px wide.
     */
    private int optionColumns(Layout layout) {
        return layout.width >= 620 ? 2 : 1;
    }

    /**
     * Ceiling division; 9 options in 2 columns make 5 rows, and no options make 0.
     */
    private int optionRows(int optionCount, int columns) {
        return optionCount <= 0 ? 0 : (optionCount + columns - 1) / columns;
    }

    /**
     * Counts whole 54 px rows, at least 1, so a tiny area still allows scrolling.
     */
    private int visibleOptionRows(Layout layout) {
        return Math.max(1, layout.optionArea.h / 54);
    }

    /**
     * Rows beyond those visible; 5 rows with 3 visible give 2, and a list that fits gives 0.
     */
    private int maxOptionScroll(Layout layout, int optionCount) {
        return Math.max(0, optionRows(optionCount, optionColumns(layout)) - visibleOptionRows(layout));
    }

    /**
     * Checks vertical containment only; cards always lie within the area horizontally.
     */
    private static boolean fullyVisible(Rect area, Rect rect) {
        return rect.y >= area.y && rect.bottom() <= area.bottom();
    }

    /**
     * Screen geometry for one call; the Rect fields are the click targets and drawn boxes.
     */
    private record Layout(int left, int top, int width, int height, Rect enabled, Rect quickInput, Rect quickAdd, Rect optionArea, Rect preview, Rect reset, Rect done) {
    }

    /**
     * Integer box used for both drawing and hit-testing.
     */
    private record Rect(int x, int y, int w, int h) {
        /**
         * Edges are inclusive, so a point exactly on x+w or y+h counts as inside.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        }

        int right() {
            return x + w;
        }

        int bottom() {
            return y + h;
        }

        /**
         * Strict overlap test; boxes that only touch at an edge do not count.
         */
        boolean intersects(Rect other) {
            return right() > other.x && other.right() > x && bottom() > other.y && other.bottom() > y;
        }
    }

    /**
     * Decides which control a card draws and what a click on it does.
     */
    private enum OptionType {
        TOGGLE, SLIDER, CHOICE, COLOR, QUICK_MESSAGE
    }

    /**
     * Describes one option card; the factory methods fill only the fields their type uses and put
     * neutral values in the rest.
     */
    private static final class Option {
        private final OptionType type;
        private final String key;
        private final String label;
        private final String description;
        private final float min;
        private final float max;
        private final float defaultNumber;
        private final boolean defaultToggle;
        private final String defaultChoice;
        private final String[] choices;
        private final int defaultColor;
        private final boolean percent;

        /**
         * Kept private so options are made only through the typed factories below.
         */
        private Option(OptionType type, String key, String label, String description, float min, float max, float defaultNumber, boolean defaultToggle, String defaultChoice, String[] choices, int defaultColor, boolean percent) {
            this.type = type;
            this.key = key;
            this.label = label;
            this.description = description;
            this.min = min;
            this.max = max;
            this.defaultNumber = defaultNumber;
            this.defaultToggle = defaultToggle;
            this.defaultChoice = defaultChoice;
            this.choices = choices;
            this.defaultColor = defaultColor;
            this.percent = percent;
        }

        /**
         * Toggles use defaultToggle; the numeric range is a placeholder 0..1.
         */
        static Option toggle(String key, String label, String description, boolean defaultValue) {
            return new Option(OptionType.TOGGLE, key, label, description, 0.0F, 1.0F, 0.0F, defaultValue, "", new String[0], 0, false);
        }

        static Option slider(String key, String label, String description, float min, float max, float defaultValue, boolean percent) {
            return new Option(OptionType.SLIDER, key, label, description, min, max, defaultValue, false, "", new String[0], 0, percent);
        }

        /**
         * The first string is the default and the rest are the cycle order; "LOW", "VANILLA",
         * "LOW", "MINIMAL" defaults to LOW.
         */
        static Option choice(String key, String label, String description, String defaultValue, String... choices) {
            return new Option(OptionType.CHOICE, key, label, description, 0.0F, 1.0F, 0.0F, false, defaultValue, choices, 0, false);
        }

        /**
         * The color is kept in defaultColor, which colorValue uses as its fallback; it is also
         * passed as defaultNumber.
         */
        static Option color(String key, String label, String description, int defaultColor) {
            return new Option(OptionType.COLOR, key, label, description, 0.0F, 1.0F, defaultColor, false, "", new String[0], defaultColor, false);
        }

        /**
         * The key carries the list index, the label is the phrase text, and defaultToggle holds
         * the enabled flag read by quickMessageEnabled.
         */
        static Option quickMessage(int index, String text, boolean enabled) {
            String description = enabled
                    ? "Phrase active. Click ON to disable."
                    : "Phrase disabled. Click OFF to enable.";
            return new Option(OptionType.QUICK_MESSAGE, "quickMessage." + index, text, description, 0.0F, 1.0F, 0.0F, enabled, "", new String[0], 0, false);
        }

        /**
         * Percent sliders show value times 100 without decimals, so 0.35 reads "35%".
         */
        String formatValue(float value) {
            if (percent) {
                return "%.0f%%".formatted(value * 100.0F);
            }
            // Values within 0.01 of a whole number print as integers, so 3.004 reads "3"; others
            // get two decimals, so 3.2 reads "3.20".
            return Math.abs(value - Math.round(value)) < 0.01F ? Integer.toString(Math.round(value)) : "%.2f".formatted(value);
        }
    }

    /**
     * One parsed phrase with both times in milliseconds.
     */
    private record QuickMessage(boolean enabled, long cooldownMs, long startDelayMs, String text) {
    }
}
