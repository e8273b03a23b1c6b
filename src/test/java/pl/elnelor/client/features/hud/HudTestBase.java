/*
 * Base class for HUD tests. Before each test it joins a fresh world and advances the HUD tick
 * counter by 200; after each test it runs the undo list. Every helper that changes a module state,
 * option or placement first records the old value as a Runnable in undo, so tests can change the
 * shared singletons and still leave them as they found them.
 */
package pl.elnelor.client.features.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_332;
import net.minecraft.class_746;
import org.joml.Vector2f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import pl.elnelor.GameHost;
import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.module.ClientModule;

/** A fresh world per test; only the HUD modules a test names are on; every module state and option it changes is put back after it. */
abstract class HudTestBase {
    /**
     * Run newest first after each test. If a test toggles the same key twice, the second entry
     * restores the value the first change set, and the first entry then restores the original.
     */
    private final List<Runnable> undo = new ArrayList<>();
    protected class_746 player;

    @BeforeEach
    void joinWorld() {
        player = GameHost.joinWorld();
        GameHost.client().field_1705.ticks += 200; // chat lines of earlier tests fade from the HUD
    }

    @AfterEach
    void putBack() {
        for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
    }

    /** These HUD modules on, every other HUD module, food preview and safe FPS boost (which caches HUD text) off. */
    protected void only(String... ids) {
        List<String> on = List.of(ids);
        Stream.concat(ElneLorClient.getHudElementManager().getElements().stream(),
                Stream.of(GameHost.module("food_preview"), GameHost.module("safe_fps_boost"))).forEach(module -> {
            // Each module's state is recorded before it is changed; ids that match no listed
            // module have no effect.
            boolean was = module.isEnabled();
            undo.add(() -> module.setEnabled(was));
            module.setEnabled(on.contains(module.id()));
        });
    }

    protected void later(Runnable putBack) {
        undo.add(putBack);
    }

    protected void choice(ElneLorConfig.ModuleConfig config, String key, String value) {
        String was = config.choice(key, "");
        undo.add(() -> config.setChoice(key, was));
        config.setChoice(key, value);
    }

    protected void toggle(ElneLorConfig.ModuleConfig config, String key, boolean byDefault, boolean value) {
        // byDefault stands in for an unset key, so undo writes that default back explicitly.
        boolean was = config.toggle(key, byDefault);
        undo.add(() -> config.setToggle(key, was));
        config.setToggle(key, value);
    }

    protected void place(HudElement element, int x, int y, float scale) {
        int wasX = element.x(), wasY = element.y();
        float wasScale = element.scale();
        undo.add(() -> { element.setPosition(wasX, wasY); element.setScale(wasScale); });
        element.setPosition(x, y);
        element.setScale(scale);
    }

    protected static ElneLorConfig config() {
        return ElneLorConfigManager.getInstance().getConfig();
    }

    protected static HudElement element(String id) {
        return ElneLorClient.getHudElementManager().getElements().stream().filter(e -> e.id().equals(id)).findFirst().orElseThrow();
    }

    protected static class_332.Drawn text(class_332 frame, String text) {
        // Takes the first match, unlike onScreen in the chat tests, and on failure lists every
        // drawn text.
        return frame.drawn.stream().filter(d -> text.equals(d.text())).findFirst()
                .orElseThrow(() -> new AssertionError("\"" + text + "\" not in " + GameHost.texts(frame)));
    }

    protected static List<class_332.Drawn> drawn(class_332 frame, String kind, String textOrTexture) {
        // Matches on the text when the draw has one and otherwise on the texture's string form, so
        // a draw with neither compares as the string null.
        return frame.drawn.stream().filter(d -> d.kind().equals(kind)
                && textOrTexture.equals(d.text() != null ? d.text() : String.valueOf(d.texture()))).toList();
    }

    /** Where a draw lands on the screen. */
    protected static Vector2f at(class_332.Drawn drawn) {
        // Maps the draw's top-left corner through its pose into screen space.
        return drawn.pose().transformPosition(new Vector2f(drawn.x1(), drawn.y1()));
    }
}
