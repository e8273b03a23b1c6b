/*
 * Places the game's own scoreboard sidebar as a movable, scalable HUD element with a fixed 150 by
 * 82 content box. renderContent draws nothing; outside code draws the sidebar between
 * beginVanillaTransform and endVanillaTransform, which must be called as a pair because one pushes
 * the matrix stack and the other pops it.
 */
package pl.elnelor.client.features.hud;

import net.minecraft.class_310;
import net.minecraft.class_332;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.mixin.client.InGameHudInvoker;

public final class ScoreboardHudModule extends AbstractHudModule {
    /**
     * The fixed preview box is also the size assumed when working out where the sidebar sits by
     * default.
     */
    private static final int PREVIEW_WIDTH = 150;
    private static final int PREVIEW_HEIGHT = 82;

    public ScoreboardHudModule(ElneLorConfig.HudElementConfig config) {
        super("scoreboard_hud", "elnelor.module.scoreboard_hud", config, 300, 70);
    }

    @Override
    public int contentWidth(class_310 client) {
        return PREVIEW_WIDTH;
    }

    @Override
    public int contentHeight(class_310 client) {
        return PREVIEW_HEIGHT;
    }

    @Override
    protected void renderContent(class_332 context, class_310 client) {
        // The vanilla sidebar is drawn itself, wrapped by beginVanillaTransform/endVanillaTransform.
    }

    @Override
    public void renderInEditor(class_332 context, class_310 client) {
        // With no field_1687 there is nothing for the sidebar call to draw, so the editor preview
        // is left empty.
        if (client.field_1687 == null) {
            return;
        }
        ((InGameHudInvoker) client.field_1705).elnelor$renderScoreboardSidebar(context, client.method_61966());
    }

    public void beginVanillaTransform(class_332 context) {
        // This is where the sidebar sits untransformed: 4 pixels plus the preview width in from
        // the method_51421 edge, and centred on method_51443, clamped at 0; for 480 by 270 this
        // gives 326 and 94.
        int defaultX = Math.max(0, context.method_51421() - PREVIEW_WIDTH - 4);
        int defaultY = Math.max(0, (context.method_51443() - PREVIEW_HEIGHT) / 2);
        context.method_51448().pushMatrix();
        context.method_51448().translate(x(), y());
        context.method_51448().scale(scale(), scale());
        // Subtracting the default origin last means a point drawn at (326, 94) lands on x(), y(),
        // scaled around that corner.
        context.method_51448().translate(-defaultX, -defaultY);
    }

    public void endVanillaTransform(class_332 context) {
        context.method_51448().popMatrix();
    }
}
