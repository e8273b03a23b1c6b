/*
 * Shows a form for a waypoint name and three integer coordinates, then passes them to
 * WaypointManager.addPosition, returning to the parent screen on success. Any failure leaves the
 * form open with a message drawn under the coordinate fields. The layout formulas for width, x and
 * y are repeated in method_25426 and method_25394, so the fields and their labels stay aligned
 * only while both copies match. The Create button and either Enter key both run create.
 */
package pl.elnelor.client.gui;

import net.minecraft.class_11908;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.features.qol.WaypointManager;

public final class WaypointCreateScreen extends class_437 {
    private final class_437 parent;
    private final WaypointManager manager;
    private class_342 name;
    private final class_342[] coordinates = new class_342[3];
    private class_2561 error = class_2561.method_43473();

    public WaypointCreateScreen(class_437 parent, WaypointManager manager) {
        super(class_2561.method_43471("elnelor.waypoints.add_coordinates"));
        this.parent = parent;
        this.manager = manager;
    }

    @Override
    protected void method_25426() {
        // Width is capped at 300 and leaves at least 20 px on each side on narrow windows.
        int width = Math.min(300, field_22789 - 40);
        int x = (field_22789 - width) / 2;
        int y = field_22790 / 2 - 90;
        // When this method runs again, the old field's text is read before the field is replaced,
        // so typed input is kept.
        String oldName = name == null ? "" : name.method_1882();
        name = new class_342(field_22793, x, y + 44, width, 20, class_2561.method_43471("elnelor.waypoints.name"));
        name.method_1880(32);
        name.method_1852(oldName);
        method_37063(name);

        // Coordinates are seeded from the player's block position, or from a fixed constant
        // position when there is no player.
        class_2338 position = field_22787.field_1724 == null
            ? class_2338.field_10980
            : field_22787.field_1724.method_24515();
        int[] initial = {position.method_10263(), position.method_10264(), position.method_10260()};
        int gap = 8;
        // Three fields share the width with two 8 px gaps: width 300 gives (300 - 16) / 3 = 94 px
        // each, placed at x, x + 102 and x + 204.
        int coordinateWidth = (width - gap * 2) / 3;
        for (int index = 0; index < coordinates.length; index++) {
            // Only the first build uses the seeded position; later builds keep whatever is already
            // in the fields.
            String old = coordinates[index] == null ? Integer.toString(initial[index]) : coordinates[index].method_1882();
            coordinates[index] = new class_342(
                field_22793,
                x + index * (coordinateWidth + gap),
                y + 90,
                coordinateWidth,
                20,
                class_2561.method_43470(axis(index))
            );
            coordinates[index].method_1880(12);
            coordinates[index].method_1852(old);
            method_37063(coordinates[index]);
        }

        method_37063(class_4185.method_46430(
            class_2561.method_43471("elnelor.waypoints.create"),
            button -> create()
        ).method_46434(x, y + 154, (width - 8) / 2, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
            .method_46434(x + (width + 8) / 2, y + 154, (width - 8) / 2, 20).method_46431());
        method_48265(name);
    }

    private void create() {
        // The client, its player and its world must all exist before anything is parsed.
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1687 == null) {
            error = class_2561.method_43471("elnelor.waypoints.requires_world");
            return;
        }
        int[] values = new int[3];
        try {
            for (int index = 0; index < values.length; index++) {
                values[index] = Integer.parseInt(coordinates[index].method_1882().trim());
                // Out-of-range values throw the same exception as bad text, so both cases share
                // one message.
                if (values[index] < -30000000 || values[index] > 30000000) {
                    throw new NumberFormatException();
                }
            }
        } catch (NumberFormatException exception) {
            error = class_2561.method_43471("elnelor.waypoints.invalid_coordinates");
            return;
        }

        class_2338 position = new class_2338(values[0], values[1], values[2]);
        // A false result is reported as the limit error, and the screen stays open.
        if (manager.addPosition(field_22787, position, name.method_1882())) {
            method_25419();
        } else {
            error = class_2561.method_43471("elnelor.waypoints.limit");
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Both Enter keys submit even while a text field has focus, and returning true consumes
        // the key.
        if (input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            create();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        int width = Math.min(300, field_22789 - 40);
        int x = (field_22789 - width) / 2;
        int y = field_22790 / 2 - 90;
        UiTheme theme = UiTheme.current();
        graphics.method_25294(0, 0, field_22789, field_22790, theme.overlay());
        // The 202 px panel runs from y - 12 to y + 190, which covers the buttons at y + 154 to y +
        // 174.
        GuiRenderUtils.fillRoundedPanel(graphics, x - 16, y - 12, width + 32, 202, GuiRenderUtils.RADIUS_LARGE, theme.panel());
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, y + 4, theme.text());
        graphics.method_27535(field_22793, class_2561.method_43471("elnelor.waypoints.name"), x, y + 30, theme.text());
        int gap = 8;
        int coordinateWidth = (width - gap * 2) / 3;
        for (int index = 0; index < coordinates.length; index++) {
            graphics.method_25303(field_22793, axis(index), x + index * (coordinateWidth + gap), y + 76, theme.text());
        }
        // The message is wrapped to the form width, and it draws nothing until create sets it.
        graphics.method_65179(field_22793, error, x, y + 120, width, 0xFFFF7777);
        // Widgets are drawn last so they appear above the panel.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    private static String axis(int index) {
        return switch (index) {
            case 0 -> "X";
            case 1 -> "Y";
            // Any index other than 0 or 1 yields Z.
            default -> "Z";
        };
    }
}
