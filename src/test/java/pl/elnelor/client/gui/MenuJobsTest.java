package pl.elnelor.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenuStandIn;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11910;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pl.elnelor.GameHost;
import pl.elnelor.client.ElneLorClient;
import pl.elnelor.client.config.ClientTheme;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.features.hud.HudElement;
import pl.elnelor.client.module.ClientModule;
import pl.elnelor.client.module.ModuleCategory;

/** J2–J5: the menu, module options, the HUD editor and the appearance settings, driven as a player drives them. */
class MenuJobsTest {
    private static final class_310 CLIENT = GameHost.client();

    @AfterEach
    void restore() {
        CLIENT.method_1507(null);
        config().setClientTheme(ClientTheme.DARK);
        config().setGuiScale(1.0F);
        config().setHudSnapToGuides(true);
        GameHost.enable("no_explosion_particles", false);
        GameHost.enable("coordinates", false);
    }

    @Test
    void rightShiftOpensTheMenuWhoseSidebarChipsAndSearchPickTheCardsAndWhoseSwitchSaves() throws IOException {
        GameHost.joinWorld();
        config().setGuiScale(1.0F);
        GameHost.enable("no_explosion_particles", false);
        GameHost.press("key.elnelor.open_menu");
        assertInstanceOf(ElneLorScreen.class, CLIENT.field_1755);

        clickText("PvP");
        class_332.Drawn title = text(GameHost.frame(), "No Explosion Particles");
        assertEquals(namesIn(ModuleCategory.PVP), cardNames(GameHost.frame()));
        // At GUI scale 1.0 on the 960x540 window a card is 343 wide, its title 54 px right of and 8 px below its corner,
        // and its switch is 34x18 at 44 px from its right edge, 8 px below its top.
        GameHost.click(title.x1() - 54 + 343 - 27, title.y1() - 8 + 17);
        assertTrue(GameHost.module("no_explosion_particles").isEnabled());
        assertTrue(saved().getAsJsonObject("noExplosionParticles").get("enabled").getAsBoolean());

        clickText("Performance");
        assertEquals(namesIn(ModuleCategory.PERFORMANCE), cardNames(GameHost.frame()));
        clickText("Search modules...");
        type("ping");
        assertEquals(List.of("Ping Optimizer"), cardNames(GameHost.frame()));

        class_437 modMenu = new class_437(class_2561.method_43470("Mods")) { };
        CLIENT.method_1507(modMenu);
        GameHost.press("key.elnelor.open_menu");
        assertSame(modMenu, CLIENT.field_1755);
        CLIENT.method_1507(assertInstanceOf(ElneLorScreen.class, ModMenuStandIn.createConfigScreen("elnelor", modMenu)));
        clickText("X");
        assertSame(modMenu, CLIENT.field_1755);
    }

    @Test
    void detailsScreenSavesEachKindOfOptionInTheModulesOwnSettingsAndResetClearsThem() throws IOException {
        GameHost.joinWorld();
        ElneLorConfigManager.getInstance().save();
        JsonElement boost = saved().get("safeFpsBoost");
        for (String[] module : new String[][]{{"clear_water_lava", "clearWaterLava"}, {"clear_air_fog", "clearAirFog"}}) {
            config().getModuleConfig(module[0]).resetModuleOptions();
            CLIENT.method_1507(new ElneLorScreen(null));
            String name = GameHost.module(module[0]).displayName().getString();
            clickText("Search modules...");
            type(name.toLowerCase());
            clickText(name);
            assertInstanceOf(ModuleDetailsScreen.class, CLIENT.field_1755);

            clickText("Show Background");
            clickText("DEFAULT");
            class_332.Drawn scale = text(GameHost.frame(), "100%");
            // The slider starts at its value text and is 141 px wide (half the 326 px row less 22): its middle is 0.5 + 1.5 / 2.
            GameHost.click(scale.x1() + 141 / 2.0, scale.y1() + 4);
            clickText("Text Color");
            class_332 picker = GameHost.frame();
            List<class_332.Drawn> cells = picker.drawn.subList(picker.drawn.indexOf(text(picker, "Click a point on the palette")), picker.drawn.size())
                    .stream().filter(drawn -> drawn.x2() - drawn.x1() == 3 && drawn.y2() - drawn.y1() == 3).toList();
            class_332.Drawn cell = cells.get(cells.size() / 2);
            GameHost.click(cell.x1(), cell.y1());

            JsonObject own = saved().getAsJsonObject(module[1]);
            assertFalse(own.getAsJsonObject("toggles").get("showBackground").getAsBoolean());
            assertEquals(1.25F, own.getAsJsonObject("numbers").get("scale").getAsFloat(), 1e-4);
            assertEquals("COMPACT", own.getAsJsonObject("choices").get("style").getAsString());
            assertEquals("%08X".formatted(cell.color()), own.getAsJsonObject("choices").get("textColor").getAsString());

            clickText("Reset to default");
            own = saved().getAsJsonObject(module[1]);
            assertEquals(0, own.getAsJsonObject("toggles").size() + own.getAsJsonObject("numbers").size() + own.getAsJsonObject("choices").size());
        }
        assertEquals(boost, saved().get("safeFpsBoost"));
    }

    @Test
    void hudEditorDragsSnapsScalesAndResetsAnElementAndSavesIt() throws IOException {
        GameHost.joinWorld();
        config().setGuiScale(1.0F);
        config().setHudSnapToGuides(false);
        HudElement coordinates = (HudElement) GameHost.enable("coordinates", true);
        coordinates.resetPosition();
        ElneLorScreen menu = new ElneLorScreen(null);
        CLIENT.method_1507(menu);
        clickText("Edit HUD");
        assertInstanceOf(HudEditorScreen.class, CLIENT.field_1755);

        drag(7, 111, 244, 101);
        assertSaved("coordinates", 243, 100, 1.0F);
        config().setHudSnapToGuides(true);
        drag(244, 101, 245, 101);
        assertSaved("coordinates", 240, 100, 1.0F); // 244 is within 6 px of the guide at a quarter of the 960 px width
        GameHost.moveMouse(241, 101);
        CLIENT.field_1729.method_1598(CLIENT.method_22683().method_4490(), 0.0, 1.0);
        assertSaved("coordinates", 240, 100, 1.1F);
        assertTrue(GameHost.drewText(GameHost.frame(), coordinates.displayName().getString() + "  x:240 y:100  110%"));

        clickText("Done");
        assertSame(menu, CLIENT.field_1755);
        clickText("Reset HUD");
        assertSaved("coordinates", 6, 110, 1.0F);
    }

    @Test
    void settingsSectionCyclesThemeGuiScaleAndSnapAndSavesThem() throws IOException {
        GameHost.joinWorld();
        config().setClientTheme(ClientTheme.DARK);
        config().setGuiScale(1.0F);
        config().setHudSnapToGuides(true);
        CLIENT.method_1507(new ElneLorScreen(null));
        clickText("Settings");

        clickText("Client Theme");
        assertEquals("BRIGHT", saved().get("clientTheme").getAsString());
        assertEquals(0xFF1D2430, text(GameHost.frame(), "Client Theme").color()); // the bright theme's text colour
        clickText("GUI Scale");
        assertEquals(1.15F, saved().get("guiScale").getAsFloat());
        text(GameHost.frame(), "Large");
        clickText("GUI Scale");
        assertEquals(0.75F, saved().get("guiScale").getAsFloat());
        text(GameHost.frame(), "Compact");
        clickText("Snap to HUD guides");
        assertFalse(saved().get("hudSnapToGuides").getAsBoolean());
        text(GameHost.frame(), "Disabled");
    }

    private static ElneLorConfig config() {
        return ElneLorConfigManager.getInstance().getConfig();
    }

    private static JsonObject saved() throws IOException {
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("elnelor.json"))).getAsJsonObject();
    }

    private static void assertSaved(String field, int x, int y, float scale) throws IOException {
        JsonObject element = saved().getAsJsonObject(field);
        assertEquals(List.of(x, y), List.of(element.get("x").getAsInt(), element.get("y").getAsInt()));
        assertEquals(scale, element.get("scale").getAsFloat(), 1e-4);
    }

    private static class_332.Drawn text(class_332 frame, String text) {
        return frame.drawn.stream().filter(drawn -> text.equals(drawn.text())).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + text + " in " + GameHost.texts(frame)));
    }

    private static void clickText(String text) {
        class_332.Drawn drawn = text(GameHost.frame(), text);
        GameHost.click((drawn.x1() + drawn.x2()) / 2.0, (drawn.y1() + drawn.y2()) / 2.0);
    }

    private static void type(String text) {
        text.chars().forEach(c -> CLIENT.field_1755.method_25400(new class_11905(c, 0)));
    }

    private static void drag(double fromX, double fromY, double toX, double toY) {
        long window = CLIENT.method_22683().method_4490();
        GameHost.moveMouse(fromX, fromY);
        CLIENT.field_1729.method_1601(window, new class_11910(0, 0), 1);
        GameHost.moveMouse(toX, toY);
        CLIENT.field_1729.method_1601(window, new class_11910(0, 0), 0);
    }

    private static List<String> namesIn(ModuleCategory category) {
        return ElneLorClient.getModuleManager().getModules().stream().filter(module -> module.category() == category)
                .map(module -> module.displayName().getString()).toList();
    }

    /** The drawn texts that are module names: the titles of the cards shown. */
    private static List<String> cardNames(class_332 frame) {
        Set<String> names = ElneLorClient.getModuleManager().getModules().stream().map(ClientModule::displayName)
                .map(class_2561::getString).collect(Collectors.toSet());
        return GameHost.texts(frame).stream().filter(names::contains).toList();
    }
}
