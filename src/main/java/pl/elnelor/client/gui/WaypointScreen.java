/*
 * Shows the waypoint list kept by the module's manager as a scrollable panel, filtered to the
 * current scope and world or showing every scope, and lets the user add, rename inline, toggle,
 * recolour, delete and rescale waypoint labels. Every edit copies the manager's list, changes one
 * entry by its index in that full list, and saves the whole list back. The panel geometry is
 * rebuilt from the screen size on each call, so drawing and hit-testing always use the same
 * rectangles. A pending name edit lives in focusedNameIndex and draftName and is committed before
 * almost any other action, and before the screen closes.
 */
package pl.elnelor.client.gui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.features.qol.Waypoint;
import pl.elnelor.client.features.qol.WaypointManager;
import pl.elnelor.client.features.qol.WaypointModule;

public final class WaypointScreen extends class_437 {
    /**
     * Rows are spaced ROW_HEIGHT plus an 8 px gap, so each row takes 56 px of list height.
     */
    private static final int ROW_HEIGHT = 48;
    private final class_437 parent;
    private final WaypointModule module;
    /**
     * Target first row that input changes; animatedScrollRow eases toward it each frame and is the
     * value actually used to pick the rows that are drawn and clicked.
     */
    private int scrollRow;
    private float animatedScrollRow;
    /**
     * Index into the manager's full waypoint list, not into the filtered list; -1 means no name is
     * being edited.
     */
    private int focusedNameIndex = -1;
    private String draftName = "";
    private boolean showAllScopes;
    private boolean draggingScale;
    /**
     * Uses the same full-list index space as focusedNameIndex; -1 keeps the picker hidden.
     */
    private int colorPickerIndex = -1;
    private boolean draggingColorPicker;

    public WaypointScreen(class_437 parent, WaypointModule module) {
        super(class_2561.method_43471("elnelor.waypoints.title"));
        this.parent = parent;
        this.module = module;
    }

    @Override
    public void method_25419() {
        // Saves any half-typed name so it is not lost when control goes back to the parent screen.
        commitFocusedName();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // While a name is being edited, typed characters are consumed here and capped at 32; a
        // character that would exceed the cap is still swallowed so it does not reach the parent
        // handler.
        if (this.focusedNameIndex >= 0 && input.method_74227()) {
            String next = this.draftName + input.method_74226();
            if (next.length() <= 32) {
                this.draftName = next;
            }
            return true;
        }
        return super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (this.focusedNameIndex >= 0) {
            if (ClipboardText.isPaste(input)) {
                // Pasting appends clipboard text to the draft under the same 32-character cap as
                // typing.
                this.draftName = ClipboardText.append(this.field_22787, this.draftName, 32);
                return true;
            }
            // Escape or Enter confirms the edited name
            if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE || input.comp_4795() == GLFW.GLFW_KEY_ENTER) {
                commitFocusedName();
                return true;
            }
            // Backspace drops one trailing character and is consumed even when the draft is
            // already empty.
            if (input.comp_4795() == GLFW.GLFW_KEY_BACKSPACE) {
                if (!this.draftName.isEmpty()) {
                    this.draftName = this.draftName.substring(0, this.draftName.length() - 1);
                }
                return true;
            }
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Only the left button drives this screen; other buttons go straight to the default
        // handling.
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return super.method_25402(click, doubled);
        }
        Layout layout = layout();
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        if (layout.coordinates.contains(mouseX, mouseY)) {
            commitFocusedName();
            this.colorPickerIndex = -1;
            this.field_22787.method_1507(new WaypointCreateScreen(this, this.module.manager()));
            return true;
        }
        if (layout.doubleClick.contains(mouseX, mouseY)) {
            commitFocusedName();
            this.module.manager().setDoubleClickEnabled(!this.module.manager().isDoubleClickEnabled());
            return true;
        }
        // The open picker is tested before the add button, tabs, slider and rows because it sits
        // over the right end of the rows, so its clicks must not fall through to a row's toggle,
        // colour or delete button.
        if (this.colorPickerIndex >= 0 && layout.colorPicker.contains(mouseX, mouseY)) {
            updatePickedColor(layout.colorPicker, mouseX, mouseY);
            this.draggingColorPicker = true;
            return true;
        }
        if (layout.add.contains(mouseX, mouseY)) {
            commitFocusedName();
            this.colorPickerIndex = -1;
            this.module.manager().addCurrentPosition(class_310.method_1551());
            return true;
        }
        if (layout.scopeTab.contains(mouseX, mouseY)) {
            commitFocusedName();
            this.colorPickerIndex = -1;
            this.showAllScopes = false;
            this.scrollRow = 0;
            return true;
        }
        if (layout.allTab.contains(mouseX, mouseY)) {
            commitFocusedName();
            this.colorPickerIndex = -1;
            this.showAllScopes = true;
            this.scrollRow = 0;
            return true;
        }
        if (layout.scale.contains(mouseX, mouseY)) {
            commitFocusedName();
            this.colorPickerIndex = -1;
            updateLabelScale(layout.scale, mouseX);
            this.draggingScale = true;
            return true;
        }
        if (layout.done.contains(mouseX, mouseY)) {
            method_25419();
            return true;
        }
        // Rows are hit-tested against a fresh copy of the list, with the scroll target clamped
        // first in case the list shrank since the last frame.
        List<Waypoint> waypoints = mutableWaypoints();
        List<VisibleWaypoint> visibleWaypoints = visibleWaypoints(waypoints);
        int max = maxScroll(layout, visibleWaypoints.size());
        this.scrollRow = Math.clamp(this.scrollRow, 0, max);
        for (int visible = 0; visible < visibleRows(layout); visible++) {
            // Uses the same rounded animated row as drawing, so a click mid-animation lands on the
            // row the user actually sees.
            int index = Math.round(this.animatedScrollRow) + visible;
            if (index >= visibleWaypoints.size()) {
                break;
            }
            // Maps the filtered position back to the full-list index that edits and saves need.
            int waypointIndex = visibleWaypoints.get(index).index();
            Rect row = rowRect(layout, visible);
            if (row.contains(mouseX, mouseY)) {
                if (nameRect(row).contains(mouseX, mouseY)) {
                    commitFocusedName();
                    this.colorPickerIndex = -1;
                    // Starts editing this row's name, seeding the draft with its current name.
                    this.focusedNameIndex = waypointIndex;
                    this.draftName = waypoints.get(waypointIndex).name();
                    return true;
                }
                if (toggleRect(row).contains(mouseX, mouseY)) {
                    commitFocusedName();
                    this.colorPickerIndex = -1;
                    waypoints.set(waypointIndex, waypoints.get(waypointIndex).withEnabled(!waypoints.get(waypointIndex).enabled()));
                    this.module.manager().save(waypoints);
                    return true;
                }
                if (colorRect(row).contains(mouseX, mouseY)) {
                    commitFocusedName();
                    // Clicking the colour button of the row that owns the picker closes it;
                    // clicking another row's button moves the picker to that row.
                    this.colorPickerIndex = this.colorPickerIndex == waypointIndex ? -1 : waypointIndex;
                    return true;
                }
                if (deleteRect(row).contains(mouseX, mouseY)) {
                    commitFocusedName();
                    this.colorPickerIndex = -1;
                    // Removing shifts later indices, which is why the name edit was committed and
                    // the picker closed first; the scroll target is then re-clamped to the shorter
                    // list.
                    waypoints.remove(waypointIndex);
                    this.module.manager().save(waypoints);
                    this.scrollRow = Math.clamp(this.scrollRow, 0, maxScroll(layout, visibleWaypoints(waypoints).size()));
                    return true;
                }
            }
        }
        // A click on empty space ends any name edit but leaves an open picker as it is.
        commitFocusedName();
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends both drags, whichever button it was.
        this.draggingScale = false;
        this.draggingColorPicker = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        // A drag keeps updating whichever control was pressed, even once the pointer leaves that
        // control's rectangle.
        if (this.draggingScale) {
            updateLabelScale(layout().scale, click.comp_4798());
            return true;
        }
        if (this.draggingColorPicker) {
            updatePickedColor(layout().colorPicker, click.comp_4798(), click.comp_4799());
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = layout();
        // The wheel scrolls only over the list and moves exactly one row per event whatever the
        // amount; a negative vertical amount scrolls down.
        if (!layout.list.contains(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        int max = maxScroll(layout, visibleWaypoints(this.module.manager().waypoints()).size());
        // The event is still consumed when everything fits, so it does not reach the default
        // handling.
        if (max <= 0) {
            return true;
        }
        this.scrollRow = Math.clamp(this.scrollRow + (verticalAmount < 0.0 ? 1 : -1), 0, max);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        UiTheme theme = UiTheme.current();
        Layout layout = layout();
        List<Waypoint> waypoints = this.module.manager().waypoints();
        // Clamped every frame because the list or filter may have changed since the last one.
        this.scrollRow = Math.clamp(this.scrollRow, 0, maxScroll(layout, visibleWaypoints(waypoints).size()));
        // Eases 35% of the remaining distance per frame; from 0 toward 3 the value goes 1.05,
        // 1.73, 2.18, so the rounded first row goes 1, 2, 2 before settling.
        this.animatedScrollRow += (this.scrollRow - this.animatedScrollRow) * 0.35F;

        context.method_25294(0, 0, this.field_22789, this.field_22790, theme.overlay());
        GuiRenderUtils.fillRoundedPanel(context, layout.left, layout.top, layout.width, layout.height, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, layout.left, layout.top, layout.width, layout.height, theme.border());

        context.method_27535(this.field_22793, this.field_22785, layout.left + 22, layout.top + 18, theme.text());
        context.method_27535(this.field_22793, class_2561.method_43471("elnelor.waypoints.desc"), layout.left + 22, layout.top + 36, theme.mutedText());
        drawButton(context, theme, layout.add, class_2561.method_43471("elnelor.waypoints.add_current").getString(), layout.add.contains(mouseX, mouseY));
        drawTab(context, theme, layout.scopeTab, class_2561.method_43471("elnelor.waypoints.current_scope").getString(), !this.showAllScopes, layout.scopeTab.contains(mouseX, mouseY));
        drawTab(context, theme, layout.allTab, class_2561.method_43471("elnelor.waypoints.all_scopes").getString(), this.showAllScopes, layout.allTab.contains(mouseX, mouseY));

        drawScaleSlider(context, theme, layout.scale, mouseX, mouseY);
        drawButton(context, theme, layout.coordinates, class_2561.method_43471("elnelor.waypoints.add_coordinates").getString(), layout.coordinates.contains(mouseX, mouseY));
        drawButton(context, theme, layout.doubleClick, class_2561.method_43469("elnelor.waypoints.double_click",
                class_2561.method_43471(this.module.manager().isDoubleClickEnabled() ? "options.on" : "options.off")).getString(), layout.doubleClick.contains(mouseX, mouseY));
        drawButton(context, theme, layout.done, class_2561.method_43471("elnelor.done").getString(), layout.done.contains(mouseX, mouseY));

        List<VisibleWaypoint> visibleWaypoints = visibleWaypoints(waypoints);
        // With nothing to show, a centred message is drawn near the top of the list area.
        if (visibleWaypoints.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43471("elnelor.waypoints.empty"), layout.list.x + layout.list.w / 2, layout.list.y + 42, theme.mutedText());
        }

        int first = Math.round(this.animatedScrollRow);
        for (int visible = 0; visible < visibleRows(layout); visible++) {
            int index = first + visible;
            if (index >= visibleWaypoints.size()) {
                break;
            }
            VisibleWaypoint visibleWaypoint = visibleWaypoints.get(index);
            drawRow(context, theme, rowRect(layout, visible), visibleWaypoint.waypoint(), visibleWaypoint.index(), mouseX, mouseY);
        }

        drawScrollbar(context, theme, layout, visibleWaypoints.size());
        // The picker is drawn last so it covers the rows under it.
        if (this.colorPickerIndex >= 0) {
            drawColorPicker(context, theme, layout.colorPicker, mouseX, mouseY);
        }
    }

    private void drawRow(class_332 context, UiTheme theme, Rect row, Waypoint waypoint, int index, int mouseX, int mouseY) {
        boolean hovered = row.contains(mouseX, mouseY);
        GuiRenderUtils.fillRoundedRect(context, row.x, row.y, row.w, row.h, GuiRenderUtils.RADIUS_MEDIUM, hovered ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, row.x, row.y, row.w, row.h, theme.border());

        Rect name = nameRect(row);
        // The row being edited shows the draft text in the accent colour instead of the saved
        // name.
        int nameColor = this.focusedNameIndex == index ? theme.accent() : theme.text();
        String shownName = this.focusedNameIndex == index ? this.draftName : waypoint.name();
        // Blinking text cursor while the name is being edited
        String cursor = this.focusedNameIndex == index && class_156.method_658() / 450L % 2L == 0L ? "_" : "";
        // The width limit passed for the text is the name box width minus 12 px, leaving room for
        // the 8 px left inset.
        context.method_27535(this.field_22793, class_2561.method_43470(this.field_22793.method_27523(shownName + cursor, name.w - 12)), name.x + 8, name.y + 8, nameColor);

        // Second line shows the readable scope label, only the last path segment of the world
        // name, and the block coordinates.
        String coords = "%s | %s | X %d Y %d Z %d".formatted(scopeLabel(waypoint.scope()), shortWorld(waypoint.world()), waypoint.x(), waypoint.y(), waypoint.z());
        context.method_27535(this.field_22793, class_2561.method_43470(coords), row.x + 14, row.y + 28, theme.mutedText());

        drawButton(context, theme, toggleRect(row), waypoint.enabled() ? "ON" : "OFF", toggleRect(row).contains(mouseX, mouseY));
        drawColorButton(context, theme, colorRect(row), waypoint.color(), colorRect(row).contains(mouseX, mouseY));
        drawButton(context, theme, deleteRect(row), "Delete", deleteRect(row).contains(mouseX, mouseY));
    }

    private void drawScrollbar(class_332 context, UiTheme theme, Layout layout, int count) {
        int max = maxScroll(layout, count);
        if (max <= 0) {
            return;
        }
        int trackX = layout.list.right() - 5;
        // Thumb height is proportional to the share of rows in view but never under 18 px; with a
        // 200 px list (3 rows) and 10 waypoints it is 200*3/10 = 60 px.
        int thumbH = Math.max(18, layout.list.h * visibleRows(layout) / Math.max(1, count));
        // The thumb follows the animated row, so it slides with the list; at animated row 7 of max
        // 7 it sits at the bottom of the track.
        int thumbY = layout.list.y + Math.round((layout.list.h - thumbH) * (this.animatedScrollRow / max));
        GuiRenderUtils.fillRoundedRect(context, trackX, layout.list.y, 4, layout.list.h, 2, theme.border());
        GuiRenderUtils.fillRoundedRect(context, trackX - 1, thumbY, 6, thumbH, 3, theme.accent());
    }

    private void drawButton(class_332 context, UiTheme theme, Rect rect, String label, boolean hovered) {
        GuiRenderUtils.drawButton(context, this.field_22793, class_2561.method_43470(label), rect.x, rect.y, rect.w, rect.h, theme, hovered, false);
    }

    private void drawTab(class_332 context, UiTheme theme, Rect rect, String label, boolean selected, boolean hovered) {
        // A selected tab always shows the accent colour; hover shading applies only to the
        // unselected tab.
        int fill = selected ? theme.accent() : hovered ? theme.cardHover() : theme.card();
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, fill);
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, theme.border());
        context.method_27534(this.field_22793, class_2561.method_43470(label), rect.x + rect.w / 2, rect.y + 7, theme.text());
    }

    private void drawColorButton(class_332 context, UiTheme theme, Rect rect, int color, boolean hovered) {
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, hovered ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, theme.border());
        // Inner swatch of the waypoint colour is inset 12 px sideways and 6 px vertically.
        GuiRenderUtils.fillRoundedRect(context, rect.x + 12, rect.y + 6, rect.w - 24, rect.h - 12, 4, color);
        GuiRenderUtils.outlineRoundedRect(context, rect.x + 12, rect.y + 6, rect.w - 24, rect.h - 12, 0xDDFFFFFF);
    }

    private void drawColorPicker(class_332 context, UiTheme theme, Rect rect, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, 10, hovered ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, theme.border());
        context.method_27535(this.field_22793, class_2561.method_43470("Color picker"), rect.x + 10, rect.y + 8, theme.text());

        Rect palette = colorPaletteRect(rect);
        // The palette is painted as 3 px blocks, each coloured from its top-left corner, so the
        // drawn block can differ slightly from the colour a click inside it picks.
        for (int px = 0; px < palette.w; px += 3) {
            for (int py = 0; py < palette.h; py += 3) {
                int color = colorFromPalette(palette, palette.x + px, palette.y + py);
                context.method_25294(palette.x + px, palette.y + py, palette.x + px + 3, palette.y + py + 3, color);
            }
        }

        GuiRenderUtils.outlineRoundedRect(context, palette.x, palette.y, palette.w, palette.h, 0xDDFFFFFF);
    }

    private void drawScaleSlider(class_332 context, UiTheme theme, Rect rect, int mouseX, int mouseY) {
        boolean hovered = rect.contains(mouseX, mouseY);
        float value = this.module.manager().labelScale();
        // Maps a scale of 0.5 to 2.5 onto 0 to 1, the inverse of updateLabelScale; a scale of 1.0
        // gives 0.25.
        float progress = (value - 0.5F) / 2.0F;
        int labelWidth = 150;
        int barX = rect.x + labelWidth;
        // The 150 px label area and 18 px right margin must match updateLabelScale or the thumb
        // and the click position drift apart.
        int barW = rect.w - labelWidth - 18;
        int barY = rect.y + rect.h / 2 - 2;

        GuiRenderUtils.fillRoundedRect(context, rect.x, rect.y, rect.w, rect.h, GuiRenderUtils.RADIUS_MEDIUM, hovered ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, rect.x, rect.y, rect.w, rect.h, theme.border());
        // Shown as a whole percentage, so a scale of 1.5 reads 150%.
        context.method_27535(this.field_22793, class_2561.method_43470("Name tag scale: %.0f%%".formatted(value * 100.0F)), rect.x + 10, rect.y + 8, theme.text());
        GuiRenderUtils.drawSlider(context, barX, barY, barW, progress, theme, hovered);
    }

    private List<Waypoint> mutableWaypoints() {
        // Edits work on this copy and are written back only through save, never into the manager's
        // own list.
        return new ArrayList<>(this.module.manager().waypoints());
    }

    private List<VisibleWaypoint> visibleWaypoints(List<Waypoint> waypoints) {
        List<VisibleWaypoint> result = new ArrayList<>();
        // Outside the all-scopes view a waypoint is listed only when both its scope and its world
        // match the current ones; each match keeps its full-list index.
        String scope = WaypointManager.scopeName(class_310.method_1551());
        String world = WaypointManager.worldName(class_310.method_1551());
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint waypoint = waypoints.get(i);
            if (this.showAllScopes || waypoint.scope().equals(scope) && waypoint.world().equals(world)) {
                result.add(new VisibleWaypoint(i, waypoint));
            }
        }
        return result;
    }

    private void commitFocusedName() {
        if (this.focusedNameIndex < 0) {
            return;
        }
        List<Waypoint> waypoints = mutableWaypoints();
        // The bounds check skips saving when the list has shrunk below the edited index, but the
        // edit state below is cleared either way.
        if (this.focusedNameIndex < waypoints.size()) {
            // A null or blank draft becomes the name Waypoint; otherwise surrounding whitespace is
            // trimmed.
            String safeName = this.draftName == null || this.draftName.isBlank() ? "Waypoint" : this.draftName.trim();
            waypoints.set(this.focusedNameIndex, waypoints.get(this.focusedNameIndex).withName(safeName));
            this.module.manager().save(waypoints);
        }
        this.focusedNameIndex = -1;
        this.draftName = "";
    }

    private Layout layout() {
        // Width is at most 720 with 12 px left on each side; height is at least 360 or 82% of the
        // screen, but never more than the screen minus 24. On 1280x720 this gives 720x590 at left
        // 280, top 65.
        int panelWidth = Math.min(720, this.field_22789 - 24);
        int panelHeight = Math.min(Math.max(360, (int) (this.field_22790 * 0.82F)), this.field_22790 - 24);
        int left = (this.field_22789 - panelWidth) / 2;
        int top = (this.field_22790 - panelHeight) / 2;
        Rect add = new Rect(left + 22, top + 62, 180, 26);
        Rect scopeTab = new Rect(left + 214, top + 62, 132, 26);
        Rect allTab = new Rect(left + 354, top + 62, 132, 26);
        Rect scale = new Rect(left + 22, top + 96, panelWidth - 44, 30);
        Rect done = new Rect(left + panelWidth - 132, top + panelHeight - 36, 110, 24);
        int halfWidth = (panelWidth - 52) / 2;
        Rect coordinates = new Rect(left + 22, top + 134, halfWidth, 26);
        Rect doubleClick = new Rect(left + 30 + halfWidth, top + 134, halfWidth, 26);
        // The list runs from 170 px below the panel top to 12 px above Done, so its height is the
        // panel height minus 218; for 590 that is 372 px, which holds 6 rows.
        Rect list = new Rect(left + 22, top + 170, panelWidth - 44, done.y - top - 182);
        // The picker is anchored to the panel's right edge at the list's top, over the right end
        // of the first rows.
        Rect colorPicker = new Rect(left + panelWidth - 232, top + 170, 190, 126);
        return new Layout(left, top, panelWidth, panelHeight, list, add, scopeTab, allTab, scale, colorPicker, done, coordinates, doubleClick);
    }

    private void updateLabelScale(Rect slider, double mouseX) {
        int labelWidth = 150;
        int barX = slider.x + labelWidth;
        int barW = slider.w - labelWidth - 18;
        // Pointer position along the bar is clamped to 0..1 and mapped to 0.5..2.5; with a 720 px
        // panel the bar is 508 px, so a point 254 px along sets 1.5.
        float progress = Math.clamp((float) ((mouseX - barX) / barW), 0.0F, 1.0F);
        this.module.manager().setLabelScale(0.5F + progress * 2.0F);
    }

    private void updatePickedColor(Rect colorPicker, double mouseX, double mouseY) {
        // Does nothing while the picker is closed, which also makes a drag that outlives the
        // picker harmless.
        if (this.colorPickerIndex < 0) {
            return;
        }
        Rect palette = colorPaletteRect(colorPicker);
        int color = colorFromPalette(palette, mouseX, mouseY);
        List<Waypoint> waypoints = mutableWaypoints();
        if (this.colorPickerIndex < waypoints.size()) {
            waypoints.set(this.colorPickerIndex, waypoints.get(this.colorPickerIndex).withColor(color));
            this.module.manager().save(waypoints);
        }
    }

    private Rect rowRect(Layout layout, int visibleRow) {
        // Rows are 10 px narrower than the list to leave room for the scrollbar.
        return new Rect(layout.list.x, layout.list.y + visibleRow * (ROW_HEIGHT + 8), layout.list.w - 10, ROW_HEIGHT);
    }

    private int visibleRows(Layout layout) {
        // At least one row is reported even when the list is shorter than a row.
        return Math.max(1, layout.list.h / (ROW_HEIGHT + 8));
    }

    private int maxScroll(Layout layout, int count) {
        // Highest allowed first row; 0 when all filtered waypoints fit.
        return Math.max(0, count - visibleRows(layout));
    }

    private static Rect nameRect(Rect row) {
        // The name box keeps 284 px free on the right for the buttons but is never narrower than
        // 80 px.
        return new Rect(row.x + 8, row.y + 4, Math.max(80, row.w - 284), 24);
    }

    private static Rect toggleRect(Rect row) {
        // Toggle, colour and delete buttons are offset leftward from the row's right edge.
        return new Rect(row.right() - 264, row.y + 12, 46, 24);
    }

    private static Rect colorRect(Rect row) {
        return new Rect(row.right() - 210, row.y + 12, 84, 24);
    }

    private static Rect deleteRect(Rect row) {
        return new Rect(row.right() - 118, row.y + 12, 72, 24);
    }

    private static String shortWorld(String world) {
        // Returns the whole string when it contains no slash.
        int slash = world.lastIndexOf('/');
        return slash < 0 ? world : world.substring(slash + 1);
    }

    private static String scopeLabel(String scope) {
        // Null, blank or legacy scopes read Legacy; the multiplayer and singleplayer prefixes are
        // replaced with readable labels, and any other scope is shown unchanged.
        if (scope == null || scope.isBlank() || scope.equals("legacy")) {
            return "Legacy";
        }
        if (scope.startsWith("multiplayer:")) {
            return "Multiplayer: " + scope.substring("multiplayer:".length());
        }
        if (scope.startsWith("singleplayer:")) {
            return "Singleplayer: " + scope.substring("singleplayer:".length());
        }
        return scope;
    }

    private static Rect colorPaletteRect(Rect picker) {
        // The palette is inset 10 px on the sides and bottom, and 26 px at the top to clear the
        // title.
        return new Rect(picker.x + 10, picker.y + 26, picker.w - 20, picker.h - 36);
    }

    // Horizontal position picks the hue, vertical position darkens the color
    private static int colorFromPalette(Rect palette, double mouseX, double mouseY) {
        // Clamping keeps positions outside the palette on its edge, and Math.max avoids dividing
        // by zero. At the palette centre, hue is 0.5 and brightness 1 - 0.5*0.75 = 0.625, down to
        // 0.25 at the bottom.
        float hue = Math.clamp((float) ((mouseX - palette.x) / Math.max(1, palette.w)), 0.0F, 1.0F);
        float brightness = 1.0F - Math.clamp((float) ((mouseY - palette.y) / Math.max(1, palette.h)), 0.0F, 1.0F) * 0.75F;
        int rgb = Color.HSBtoRGB(hue, 0.95F, brightness);
        // Forces full alpha so the picked colour is always opaque.
        return 0xFF000000 | rgb & 0x00FFFFFF;
    }

    /**
     * Every rectangle the screen draws or hit-tests, computed together by layout().
     */
    private record Layout(int left, int top, int width, int height, Rect list, Rect add, Rect scopeTab, Rect allTab, Rect scale, Rect colorPicker, Rect done, Rect coordinates, Rect doubleClick) {
    }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(double mouseX, double mouseY) {
            // All four edges are inclusive, so a rectangle of width w accepts w + 1 pixel columns.
            return mouseX >= this.x && mouseX <= this.x + this.w && mouseY >= this.y && mouseY <= this.y + this.h;
        }

        int right() {
            return this.x + this.w;
        }
    }

    /**
     * Pairs a listed waypoint with its index in the full manager list, since every edit and save
     * targets that list.
     */
    private record VisibleWaypoint(int index, Waypoint waypoint) {
    }
}
