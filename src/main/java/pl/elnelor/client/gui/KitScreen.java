/*
 * Presents a panel for naming and saving a kit through saveCurrentInventory, and for loading or
 * deleting saved kits through module.manager(). Every draw, click and scroll call rebuilds
 * positions with layout(), so hit tests and drawing share one geometry taken from the current
 * dimensions. The list shows visibleRows rows starting at scrollRow; animatedScrollRow eases
 * toward scrollRow each frame and shifts both the rows and the scrollbar thumb, and clicks test
 * the same shifted rows. While nameFocused is true, typed characters go into kitName up to
 * MAX_NAME_LENGTH, and Enter or the save button passes the name on and clears it.
 */
package pl.elnelor.client.gui;

import java.util.List;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.features.qol.Kit;
import pl.elnelor.client.features.qol.KitModule;

public final class KitScreen extends class_437 {

    /**
     * Vertical step per kit; each row box is 8 pixels shorter, leaving a gap between rows.
     */
    private static final int ROW_HEIGHT = 54;
    private static final int MAX_NAME_LENGTH = 32;

    private final class_437 parent;
    private final KitModule module;

    private String kitName = "";
    /**
     * Starts focused so typing goes straight into the name field when the screen opens.
     */
    private boolean nameFocused = true;
    /**
     * Index of the first kit shown; it is re-clamped against the current kit count before use
     * because deletes shrink the list.
     */
    private int scrollRow;
    /**
     * Fractional position trailing scrollRow for the scroll animation; only the draw method moves
     * it.
     */
    private float animatedScrollRow;

    public KitScreen(class_437 parent, KitModule module) {
        super(class_2561.method_43471("elnelor.kits.title"));
        this.parent = parent;
        this.module = module;
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public boolean method_25400(class_11905 input) {
        // Characters past 32 are dropped but still consumed, so they never reach the superclass
        // while the field is focused.
        if (nameFocused && input.method_74227()) {
            if (kitName.length() < MAX_NAME_LENGTH) {
                kitName += input.method_74226();
            }
            return true;
        }
        return super.method_25400(input);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (nameFocused) {
            if (ClipboardText.isPaste(input)) {
                kitName = ClipboardText.append(field_22787, kitName, MAX_NAME_LENGTH);
                return true;
            }
            // Backspace on an empty name is not consumed and falls through to the superclass.
            if (input.comp_4795() == GLFW.GLFW_KEY_BACKSPACE && !kitName.isEmpty()) {
                kitName = kitName.substring(0, kitName.length() - 1);
                return true;
            }
            if (input.comp_4795() == GLFW.GLFW_KEY_ENTER) {
                saveCurrentKit();
                return true;
            }
            // Escape while focused only drops focus; a second Escape then reaches the superclass
            // handler.
            if (input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
                nameFocused = false;
                return true;
            }
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return super.method_25402(click, doubled);

        Layout layout = layout();
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        // Every left click sets focus, true only inside the name field, so clicking save first
        // unfocuses it and saveCurrentKit then refocuses it.
        nameFocused = layout.nameInput.contains(mouseX, mouseY);
        if (layout.save.contains(mouseX, mouseY)) {
            saveCurrentKit();
            return true;
        }
        if (layout.done.contains(mouseX, mouseY)) {
            method_25419();
            return true;
        }

        List<Kit> kits = module.manager().kits();
        // Re-clamped because the kit count may have changed since the last frame, which keeps the
        // index arithmetic below in range.
        scrollRow = Math.clamp(scrollRow, 0, maxScroll(layout, kits.size()));
        for (int visibleIndex = 0; visibleIndex < visibleRows(layout); visibleIndex++) {
            int index = scrollRow + visibleIndex;
            if (index >= kits.size()) break;

            Rect row = rowRect(layout, visibleIndex);
            if (!row.contains(mouseX, mouseY)) continue;

            if (loadRect(row).contains(mouseX, mouseY)) {
                // index is the absolute kit index, not the visible one; e.g. with scrollRow 3, the
                // second visible row loads kit 4.
                module.manager().loadKit(class_310.method_1551(), index);
                return true;
            }
            if (deleteRect(row).contains(mouseX, mouseY)) {
                module.manager().deleteKit(index);
                // After a delete the list is one shorter, so the scroll is pulled back to avoid an
                // empty trailing slot; e.g. 6 kits, 4 visible rows and scrollRow 2 become 5 kits,
                // max 1, scrollRow 1.
                scrollRow = Math.clamp(scrollRow, 0, maxScroll(layout, module.manager().kits().size()));
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        Layout layout = layout();
        if (!layout.list.contains(mouseX, mouseY)) return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);

        int max = maxScroll(layout, module.manager().kits().size());
        // The scroll is still consumed when all kits fit, so it does not reach the superclass.
        if (max <= 0) return true;

        // A negative vertical amount moves one row further down the list per event, whatever its
        // size.
        scrollRow = Math.clamp(scrollRow + (verticalAmount < 0.0 ? 1 : -1), 0, max);
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        UiTheme theme = UiTheme.current();
        Layout layout = layout();
        List<Kit> kits = module.manager().kits();
        scrollRow = Math.clamp(scrollRow, 0, maxScroll(layout, kits.size()));
        // Covers 35% of the remaining distance each frame, so the speed depends on frame rate;
        // e.g. from 0 toward 2 it goes to 0.7, then 1.155.
        animatedScrollRow += (scrollRow - animatedScrollRow) * 0.35F;

        context.method_25294(0, 0, field_22789, field_22790, theme.overlay());
        GuiRenderUtils.fillRoundedPanel(context, layout.left, layout.top, layout.width, layout.height, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        GuiRenderUtils.outlineRoundedRect(context, layout.left, layout.top, layout.width, layout.height, theme.border());
        context.method_27535(field_22793, field_22785, layout.left + 22, layout.top + 18, theme.text());
        context.method_27535(field_22793, class_2561.method_43471("elnelor.kits.desc"), layout.left + 22, layout.top + 36, theme.mutedText());

        drawNameInput(context, theme, layout, mouseX, mouseY);
        drawButton(context, theme, layout.save, class_2561.method_43471("elnelor.kits.save_current").getString(), layout.save.contains(mouseX, mouseY));

        if (kits.isEmpty()) {
            context.method_27534(field_22793, class_2561.method_43471("elnelor.kits.empty"), layout.list.x + layout.list.w / 2, layout.list.y + 18, theme.mutedText());
        }

        for (int visibleIndex = 0; visibleIndex < visibleRows(layout); visibleIndex++) {
            int index = scrollRow + visibleIndex;
            if (index >= kits.size()) break;
            drawRow(context, theme, rowRect(layout, visibleIndex), kits.get(index), mouseX, mouseY);
        }

        drawScrollbar(context, theme, layout, kits.size());
        drawButton(context, theme, layout.done, class_2561.method_43471("elnelor.done").getString(), layout.done.contains(mouseX, mouseY));
    }

    private void drawNameInput(class_332 context, UiTheme theme, Layout layout, int mouseX, int mouseY) {
        int fill = nameFocused ? theme.cardHover() : theme.card();
        GuiRenderUtils.fillRoundedRect(context, layout.nameInput.x, layout.nameInput.y, layout.nameInput.w, layout.nameInput.h, GuiRenderUtils.RADIUS_MEDIUM, fill);
        GuiRenderUtils.outlineRoundedRect(context, layout.nameInput.x, layout.nameInput.y, layout.nameInput.w, layout.nameInput.h, nameFocused ? theme.accent() : theme.border());

        String shown = kitName.isBlank() ? class_2561.method_43471("elnelor.kits.name_placeholder").getString() : kitName;
        int color = kitName.isBlank() ? theme.mutedText() : theme.text();
        context.method_27535(field_22793, class_2561.method_43470(shown), layout.nameInput.x + 10, layout.nameInput.y + 10, color);
        // The cursor blinks on wall-clock time, 450 ms on and 450 ms off, and is placed after the
        // width of kitName, so with an empty name it sits at the left padding over the
        // placeholder.
        if (nameFocused && (System.currentTimeMillis() / 450L) % 2L == 0L) {
            int cursorX = layout.nameInput.x + 10 + field_22793.method_1727(kitName);
            context.method_25294(cursorX, layout.nameInput.y + 8, cursorX + 1, layout.nameInput.y + 21, theme.text());
        }
    }

    private void drawRow(class_332 context, UiTheme theme, Rect row, Kit kit, int mouseX, int mouseY) {
        GuiRenderUtils.fillRoundedRect(context, row.x, row.y, row.w, row.h, GuiRenderUtils.RADIUS_MEDIUM, row.contains(mouseX, mouseY) ? theme.cardHover() : theme.card());
        GuiRenderUtils.outlineRoundedRect(context, row.x, row.y, row.w, row.h, theme.border());
        context.method_27535(field_22793, class_2561.method_43470(kit.name()), row.x + 12, row.y + 9, theme.text());
        // Passes two counts to the translation: the number of entries and the total item count.
        context.method_27535(field_22793, class_2561.method_43469("elnelor.kits.item_count", kit.entries().size(), kit.itemCount()), row.x + 12, row.y + 27, theme.mutedText());
        drawButton(context, theme, loadRect(row), class_2561.method_43471("elnelor.kits.load").getString(), loadRect(row).contains(mouseX, mouseY));
        drawButton(context, theme, deleteRect(row), class_2561.method_43471("elnelor.kits.delete").getString(), deleteRect(row).contains(mouseX, mouseY));
    }

    private void saveCurrentKit() {
        // The name is passed as typed, even when blank; no check is made here.
        module.manager().saveCurrentInventory(class_310.method_1551(), kitName);
        kitName = "";
        nameFocused = true;
    }

    private void drawScrollbar(class_332 context, UiTheme theme, Layout layout, int kitCount) {
        int max = maxScroll(layout, kitCount);
        if (max <= 0) return;

        int trackX = layout.list.right() - 5;
        // Thumb height is the visible share of the track, at least 18 pixels; e.g. a list 216 high
        // with 4 visible rows and 8 kits gives 108.
        int thumbH = Math.max(18, layout.list.h * visibleRows(layout) / Math.max(visibleRows(layout), kitCount));
        // Uses animatedScrollRow so the thumb glides with the rows, reaching the track bottom as
        // it approaches max.
        int thumbY = layout.list.y + Math.round((layout.list.h - thumbH) * (animatedScrollRow / max));
        GuiRenderUtils.fillRoundedRect(context, trackX, layout.list.y, 4, layout.list.h, 2, theme.border());
        GuiRenderUtils.fillRoundedRect(context, trackX - 1, thumbY, 6, thumbH, 3, theme.accent());
    }

    private void drawButton(class_332 context, UiTheme theme, Rect rect, String text, boolean hovered) {
        GuiRenderUtils.drawButton(context, field_22793, class_2561.method_43470(text), rect.x, rect.y, rect.w, rect.h, theme, hovered, false);
    }

    private Layout layout() {
        // The panel is at most 760 wide with a 12-pixel margin each side; its height is 82% of
        // field_22790 but at least 360, yet never above field_22790 minus 24.
        int panelWidth = Math.min(760, field_22789 - 24);
        int panelHeight = Math.min(Math.max(360, (int) (field_22790 * 0.82F)), field_22790 - 24);
        int left = (field_22789 - panelWidth) / 2;
        int top = (field_22790 - panelHeight) / 2;

        Rect nameInput = new Rect(left + 22, top + 70, panelWidth - 188, 30);
        Rect save = new Rect(nameInput.right() + 10, top + 70, 134, 30);
        Rect done = new Rect(left + panelWidth - 154, top + panelHeight - 38, 132, 26);
        // The list runs from below the name row to 12 pixels above Done and is never shorter than
        // one row; e.g. a panel 400 high puts Done at top + 362 and gives a list 234 high, which
        // fits 4 rows.
        Rect list = new Rect(left + 22, top + 116, panelWidth - 44, Math.max(ROW_HEIGHT, done.y - top - 128));
        return new Layout(left, top, panelWidth, panelHeight, nameInput, save, list, done);
    }

    private Rect rowRect(Layout layout, int visibleIndex) {
        // Offsets rows by the animation distance still left; e.g. right after scrolling from 0 to
        // 1, animatedScrollRow is still 0, so rows draw one row height lower and slide up as it
        // catches up.
        int y = layout.list.y + visibleIndex * ROW_HEIGHT - Math.round((animatedScrollRow - scrollRow) * ROW_HEIGHT);
        // Width is 10 short of the list, leaving room for the scrollbar drawn 5 pixels in from its
        // right edge.
        return new Rect(layout.list.x, y, layout.list.w - 10, ROW_HEIGHT - 8);
    }

    private int visibleRows(Layout layout) {
        // At least one row, so the list always shows a row even when it is shorter than
        // ROW_HEIGHT.
        return Math.max(1, layout.list.h / ROW_HEIGHT);
    }

    private int maxScroll(Layout layout, int count) {
        return Math.max(0, count - visibleRows(layout));
    }

    private static Rect loadRect(Rect row) {
        // Load and delete are right-aligned: delete ends 12 pixels from the row's right edge and
        // load ends 8 pixels before delete starts.
        return new Rect(row.right() - 164, row.y + 11, 74, 24);
    }

    private static Rect deleteRect(Rect row) {
        return new Rect(row.right() - 82, row.y + 11, 70, 24);
    }

    private record Layout(int left, int top, int width, int height, Rect nameInput, Rect save, Rect list, Rect done) {
    }

    private record Rect(int x, int y, int w, int h) {
        boolean contains(double mouseX, double mouseY) {
            // Inclusive bounds, so points on the right and bottom edges count as inside.
            return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        }

        int right() {
            return x + w;
        }
    }
}
