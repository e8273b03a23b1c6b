/*
 * Exposes waypoints as a client module whose enabled flag lives in the config held by
 * WaypointManager. onMousePress should receive every mouse press. Presses of button 2 go to
 * WaypointDoubleClick. When it reports a double press, the module asks the entity from method_1560
 * for a hit within 256.0 and adds a waypoint through WaypointManager.addPosition if the hit is a
 * class_3965 of type field_1332. It then sends a message key to field_1724.
 */
package pl.elnelor.client.features.qol;

import java.lang.ref.WeakReference;

import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

public final class WaypointModule implements ClientModule {
    private final WaypointManager manager;
    private final WaypointDoubleClick doubleClick = new WaypointDoubleClick();
    /**
     * Held weakly so the tracker does not keep an old class_638 alive; used only to notice that
     * field_1687 changed between presses.
     */
    private WeakReference<class_638> clickWorld = new WeakReference<>(null);

    public WaypointModule(ElneLorConfig.ModuleConfig config) {
        this.manager = new WaypointManager(config);
    }

    @Override
    public String id() {
        return "waypoints";
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("elnelor.module.waypoints");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("elnelor.module.waypoints.desc");
    }

    @Override
    public ModuleCategory category() {
        return ModuleCategory.QOL;
    }

    @Override
    public boolean isEnabled() {
        return manager.config().isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        manager.config().setEnabled(enabled);
        // Saves through the shared config manager right after each toggle.
        ElneLorConfigManager.getInstance().save();
    }

    public WaypointManager manager() {
        return manager;
    }

    public void onMousePress(class_310 client, long window, int button) {
        // Presses from another window return before the double-press state is touched.
        if (window != client.method_22683().method_4490()) return;
        if (button != 2 || !isEnabled() || !manager.isDoubleClickEnabled()
                || client.field_1755 != null || client.field_1724 == null || client.field_1687 == null
                || !client.field_1729.method_1613()) {
            // Any press that does not qualify drops the pending first press, so a double press
            // needs two qualifying presses in a row.
            doubleClick.reset();
            clickWorld.clear();
            return;
        }
        // A first press made in a different class_638 is discarded, so a pair cannot span a change
        // of field_1687.
        if (clickWorld.get() != client.field_1687) {
            doubleClick.reset();
            clickWorld = new WeakReference<>(client.field_1687);
        }
        // The timestamp decides whether this press completes a double press; otherwise it is only
        // recorded.
        if (!doubleClick.press(class_156.method_658())) return;

        class_1297 camera = client.method_1560();
        if (camera == null) return;
        class_239 crosshair = camera.method_5745(256.0D, 1.0F, false);
        // Kept when the hit is not a class_3965 of type field_1332.
        String key = "elnelor.waypoints.no_target";
        if (crosshair instanceof class_3965 blockHit && crosshair.method_17783() == class_239.class_240.field_1332) {
            // A false result from addPosition selects the limit message; the waypoint name passed
            // is empty.
            key = manager.addPosition(client, blockHit.method_17777(), "")
                    ? "elnelor.waypoints.created"
                    : "elnelor.waypoints.limit";
        }
        client.field_1724.method_7353(class_2561.method_43471(key), true);
    }
}
