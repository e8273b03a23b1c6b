/*
 * Lets the user move and rescale enabled HUD elements with the mouse. Each frame paints guide
 * lines and a header strip, then every enabled element with an outline, and a status line for the
 * element that is hovered or being dragged. A left press on an element stores it in draggedElement
 * together with the cursor's offset from its corner. Drag events then move it, clamped to the
 * screen and optionally snapped to the same positions drawGuides paints, and release clears the
 * drag and saves the config. A right press opens ModuleDetailsScreen for the element, scrolling
 * changes its scale in 0.1 steps, and Done or method_25419 saves and returns to parent.
 */
package pl.elnelor.client.gui;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.features.hud.HudElement;

public final class HudEditorScreen extends class_437 {

    /**
     * Pixel tolerance used by snap: a centre or edge within 6 pixels of a guide, inclusive, jumps
     * onto it.
     */
    private static final int SNAP_DISTANCE = 6;

    private final class_437 parent;
    /**
     * Element held by a left press, or null when no drag is in progress; while set, it also draws
     * as selected even after the cursor leaves it.
     */
    private HudElement draggedElement;
    /**
     * Cursor position minus the element's top-left at press time, so the element keeps its grip
     * point instead of jumping its corner under the cursor; e.g. a press at (105, 40) on an
     * element at (100, 30) gives offsets 5 and 10.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    public HudEditorScreen(class_437 parent) {
        super(class_2561.method_43471("elnelor.edit_hud"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        method_37067();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_52752(context);
        UiTheme theme = UiTheme.current();
        drawGuides(context, theme);
        GuiRenderUtils.fillRoundedRect(context, field_22789 / 2 - 190, 3, 380, 18, 7, theme.panel());

        class_310 client = class_310.method_1551();
        // Starts as the dragged element so the status line still shows it when the cursor is
        // outside; a hovered element later in the list overrides it, since the last match wins.
        HudElement selectedElement = draggedElement;
        for (HudElement element : ElneLorClient.getHudElementManager().getElements()) {
            if (!element.isEnabled()) continue;

            boolean selected = element == draggedElement || element.contains(client, mouseX, mouseY, true);
            if (selected) {
                selectedElement = element;
                GuiRenderUtils.fillRoundedRect(
                    context,
                    element.x() - 3,
                    element.y() - 3,
                    element.editorScaledWidth(client) + 6,
                    element.editorScaledHeight(client) + 6,
                    GuiRenderUtils.RADIUS_SMALL,
                    theme.accentSoft()
                );
            }
            // The highlight is filled before the element so the element paints over it, and the
            // outline goes last on top.
            element.renderInEditor(context, client);
            int color = selected ? 0xFF55FFFF : 0xAAFFFFFF;
            GuiRenderUtils.outlineRoundedRect(context, element.x() - 2, element.y() - 2, element.editorScaledWidth(client) + 4, element.editorScaledHeight(client) + 4, 4, color);
        }

        // Runs after the elements so whatever the superclass draws sits above them, and before the
        // Done button and hint text.
        super.method_25394(context, mouseX, mouseY, deltaTicks);

        Rect done = doneRect();
        GuiRenderUtils.drawButton(context, field_22793, class_2561.method_43471("elnelor.done"),
            done.x, done.y, done.w, done.h, theme, done.contains(mouseX, mouseY), false);
        context.method_27534(field_22793, class_2561.method_43471("elnelor.edit_hud.hint"), field_22789 / 2, 8, theme.text());

        if (selectedElement != null) {
            // Scale is shown as a whole percentage, e.g. a scale of 1.25 prints 125%.
            String status = "%s  x:%d y:%d  %.0f%%".formatted(
                selectedElement.displayName().getString(),
                selectedElement.x(),
                selectedElement.y(),
                selectedElement.scale() * 100.0F
            );
            context.method_27534(field_22793, class_2561.method_43470(status), field_22789 / 2, 22, theme.accentHover());
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // The Done button is tested first, so a press over it never starts a drag on an element
        // beneath it.
        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && doneRect().contains(click.comp_4798(), click.comp_4799())) {
            method_25419();
            return true;
        }

        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && field_22787 != null) {
            // The first enabled element in manager order that contains the point wins, so among
            // overlapping elements the earliest in the list is picked.
            for (HudElement element : ElneLorClient.getHudElementManager().getElements()) {
                if (element.isEnabled() && element.contains(field_22787, click.comp_4798(), click.comp_4799(), true)) {
                    field_22787.method_1507(new ModuleDetailsScreen(this, element));
                    return true;
                }
            }
        }

        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && field_22787 != null) {
            for (HudElement element : ElneLorClient.getHudElementManager().getElements()) {
                if (element.isEnabled() && element.contains(field_22787, click.comp_4798(), click.comp_4799(), true)) {
                    draggedElement = element;
                    dragOffsetX = click.comp_4798() - element.x();
                    dragOffsetY = click.comp_4799() - element.y();
                    return true;
                }
            }
        }

        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (draggedElement != null) {
            // The upper bound keeps the whole scaled element on screen; Math.max keeps it at least
            // 0 for elements larger than the screen, since Math.clamp throws when min exceeds max.
            int maxX = Math.max(0, field_22789 - draggedElement.editorScaledWidth(field_22787));
            int maxY = Math.max(0, field_22790 - draggedElement.editorScaledHeight(field_22787));
            // Example: with field_22789 at 400 and an element 100 wide, maxX is 300; a cursor at
            // 350 with a 20 offset gives 330, clamped to 300.
            int x = Math.clamp((int) Math.round(click.comp_4798() - dragOffsetX), 0, maxX);
            int y = Math.clamp((int) Math.round(click.comp_4799() - dragOffsetY), 0, maxY);

            // Holding left Alt skips snapping for free placement; each axis snaps on its own.
            if (ElneLorConfigManager.getInstance().getConfig().isHudSnapToGuides() && !isAltPressed()) {
                x = snap(x, draggedElement.editorScaledWidth(field_22787), field_22789, maxX);
                y = snap(y, draggedElement.editorScaledHeight(field_22787), field_22790, maxY);
            }

            // The position changes on every drag event but is only persisted on release.
            draggedElement.setPosition(x, y);
            return true;
        }
        return super.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (draggedElement != null) {
            draggedElement = null;
            // Saving here stores the drag once rather than on every movement event.
            ElneLorConfigManager.getInstance().save();
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (field_22787 != null) {
            for (HudElement element : ElneLorClient.getHudElementManager().getElements()) {
                if (element.isEnabled() && element.contains(field_22787, mouseX, mouseY, true)) {
                    // Only the sign of the scroll is used, so each event changes scale by exactly
                    // 0.1 whatever the wheel speed; no bound is applied here.
                    float direction = (float) Math.signum(verticalAmount) * 0.1F;
                    element.setScale(element.scale() + direction);
                    ElneLorConfigManager.getInstance().save();
                    return true;
                }
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25419() {
        // Saves before leaving, so any close that goes through this method keeps positions and
        // scales.
        ElneLorConfigManager.getInstance().save();
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    private void drawGuides(class_332 context, UiTheme theme) {
        int color = theme.bright() ? 0x665C8EDB : 0x663A9BFF;
        // Guides sit at a quarter, half and three quarters plus 8 pixels in from each edge; snap
        // builds the same five positions and must stay in step with these arrays.
        int[] xGuides = {field_22789 / 4, field_22789 / 2, field_22789 * 3 / 4, 8, field_22789 - 8};
        int[] yGuides = {field_22790 / 4, field_22790 / 2, field_22790 * 3 / 4, 8, field_22790 - 8};
        for (int x : xGuides) {
            context.method_51742(x, 0, field_22790, color);
        }
        for (int y : yGuides) {
            context.method_51738(0, field_22789, y, color);
        }
    }

    /**
     * Checks each guide in array order, testing the centre, then the leading edge, then the
     * trailing edge, and returns at the first within SNAP_DISTANCE, so earlier guides win; e.g.
     * screenSize 400, size 50, value 178 gives centre 203, 3 from guide 200, so the result is 175,
     * clamped to 0..maxValue.
     */
    private int snap(int value, int size, int screenSize, int maxValue) {
        // Integer division, so odd sizes put the centre half a pixel toward the start.
        int center = value + size / 2;
        int[] guides = {screenSize / 4, screenSize / 2, screenSize * 3 / 4, 8, screenSize - 8};
        for (int guide : guides) {
            if (Math.abs(center - guide) <= SNAP_DISTANCE) return Math.clamp(guide - size / 2, 0, maxValue);
            if (Math.abs(value - guide) <= SNAP_DISTANCE) return Math.clamp(guide, 0, maxValue);
            if (Math.abs(value + size - guide) <= SNAP_DISTANCE) return Math.clamp(guide - size, 0, maxValue);
        }
        return value;
    }

    private boolean isAltPressed() {
        // Polls the left Alt key directly at the moment of each drag event; right Alt does not
        // count.
        return field_22787 != null && GLFW.glfwGetKey(field_22787.method_22683().method_4490(), GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS;
    }

    private Rect doneRect() {
        return new Rect(field_22789 / 2 - 75, field_22790 - 28, 150, 22);
    }

    private record Rect(int x, int y, int w, int h) {
        /**
         * Half-open bounds: the right and bottom edges are outside, unlike KitScreen's Rect, which
         * includes them.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }
}
