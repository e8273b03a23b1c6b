package pl.elnelor.client.features.visual;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

import pl.elnelor.GameHost;
import pl.elnelor.client.config.CrosshairPreset;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.gui.CustomCrosshairSettingsScreen;
import pl.elnelor.client.gui.ModuleDetailsScreen;

class VisualJobsTest {
    private static final class_1921 LINES = class_12249.method_76015();
    private static final class_1921 QUADS = class_12249.method_76023();

    @Test
    void customCrosshairReplacesVanillaFollowsSavedPresetAndReactsToEntities() throws Exception {
        class_746 player = GameHost.joinWorld();
        CustomCrosshairModule module = (CustomCrosshairModule) GameHost.module("custom_crosshair");
        module.resetDefaults();
        module.setEnabled(true);
        GameHost.client().method_1507(new CustomCrosshairSettingsScreen(null, module));
        for (int i = 0; i < 3; i++) {
            clickText(GameHost.frame(), "Crosshair Preset: "); // Classic Cross -> Dot -> Circle -> PvP Cross
        }
        clickText(GameHost.frame(), "Done");
        assertNull(GameHost.client().field_1755);
        JsonObject saved = json().getAsJsonObject("customCrosshair");
        assertEquals("PVP_CROSS", saved.get("preset").getAsString());
        assertEquals(0xFFFFD447, saved.get("color").getAsInt());

        // PvP cross: scale 1.1, gap 5 -> 6, length 6 -> 7, thickness 1, centred on (479, 270) of the 960x540 screen.
        class_332 frame = GameHost.frame();
        assertFalse(drewVanillaCrosshair(frame));
        assertTrue(fills(frame).contains("479,257,480,264,FFFFD447"));
        assertTrue(fills(frame).contains("478,257,481,264,DC000000"));

        GameHost.client().field_1765 = new class_3966(player);
        assertTrue(fills(GameHost.frame()).contains("479,257,480,264,FFFF4040"));
        // Circle: radius 6 round (479, 270); the octagon's corners join its sides to its top and bottom edges.
        module.applyPreset(CrosshairPreset.CIRCLE);
        assertTrue(fills(GameHost.frame()).containsAll(List.of("474,266,475,267,FFFF4040", "484,266,485,267,FFFF4040",
                "474,274,475,275,FFFF4040", "484,274,485,275,FFFF4040")));

        module.setEnabled(false);
        frame = GameHost.frame();
        assertTrue(drewVanillaCrosshair(frame));
        assertFalse(fills(frame).contains("479,257,480,264,FFFF4040"));
        module.resetDefaults();
    }

    @Test
    void hitboxesOutlineOnlyTheAllowedKindsWithTheirColourAlphaAndWidth() {
        class_746 player = GameHost.joinWorld();
        GameHost.client().field_1773.method_19418().pos = new class_243(0, 0, 0);
        GameHost.enable("block_overlay", false);
        GameHost.enable("custom_hitboxes", true);
        ElneLorConfig.ModuleConfig config = config().getCustomHitboxes();
        config.setToggle("onlyWhenLookingAtEntity", false);
        config.setToggle("showPlayers", true);
        config.setToggle("showAnimals", false);
        config.setToggle("showMobs", true);
        config.setToggle("highlightReachable", false);
        config.setChoice("color", "FF3A9BFF");
        config.setNumber("alpha", 0.5F, 0.1F, 1.0F);
        config.setNumber("lineWidth", 3.0F, 1.0F, 6.0F);
        class_746 other = spawn(new class_746(GameHost.client().field_1687, new class_634()), 3, 0, 4);
        spawn(new class_1429(type("entity.minecraft.cow"), player.world), -3, 0, 2);
        class_1308 mob = spawn(new class_1308(type("entity.minecraft.zombie"), player.world), 0, 0, 6);

        List<class_4588.Vertex> lines = worldRender().method_73477(LINES).vertices;
        assertEquals(List.of(minCorner(other), minCorner(mob)), boxCorners(lines));
        assertTrue(lines.stream().allMatch(v -> v.color == 0x803A9BFF && v.lineWidth == 3.0F));
        GameHost.enable("custom_hitboxes", false);
        assertTrue(worldRender().buffers.isEmpty());
    }

    @Test
    void hitboxesOfTheTargetOnlyUseTheReachColourWithinHitReach() {
        class_746 player = GameHost.joinWorld();
        GameHost.client().field_1773.method_19418().pos = new class_243(0, 0, 0);
        GameHost.enable("block_overlay", false);
        GameHost.enable("custom_hitboxes", true);
        ElneLorConfig.ModuleConfig config = config().getCustomHitboxes();
        config.setToggle("onlyWhenLookingAtEntity", true);
        config.setToggle("showMobs", true);
        config.setToggle("highlightReachable", true);
        config.setChoice("reachableColor", "FF44D17A");
        config.setNumber("reachableLineWidth", 2.0F, 1.0F, 8.0F);
        config.setNumber("hitReachDistance", 3.2F, 2.0F, 6.0F);
        config.setNumber("alpha", 0.5F, 0.1F, 1.0F);
        config.setNumber("lineWidth", 3.0F, 1.0F, 6.0F);
        spawn(new class_1308(type("entity.minecraft.zombie"), player.world), 0, 0, 2);
        class_1308 target = spawn(new class_1308(type("entity.minecraft.zombie"), player.world), 0, 0, 3);
        GameHost.client().field_1765 = new class_3966(target);
        for (double z : new double[]{3.0, 4.0}) {
            target.z = target.prevZ = z;
            List<class_4588.Vertex> lines = worldRender().method_73477(LINES).vertices;
            assertEquals(List.of(minCorner(target)), boxCorners(lines));
            int colour = z < 3.2 ? 0xE644D17A : 0x803A9BFF;
            float width = z < 3.2 ? 2.0F : 3.0F;
            assertTrue(lines.stream().allMatch(v -> v.color == colour && v.lineWidth == width), "at " + z);
        }
        config.setToggle("showMobs", false);
        assertTrue(worldRender().method_73477(LINES).vertices.isEmpty());
        GameHost.enable("custom_hitboxes", false);
    }

    @Test
    void droppedItemsGetLabelsWhileSneakingWithinTheDistance() {
        class_746 player = GameHost.joinWorld();
        GameHost.client().field_1773.method_19418().pos = new class_243(0, 1.62, 0);
        GameHost.client().field_1773.method_19418().yaw = 0;
        GameHost.enable("dropped_item_labels", true);
        config().getDroppedItemLabels().setNumber("maxDistance", 24.0F, 4.0F, 64.0F);
        config().getDroppedItemLabels().setToggle("showStackCount", true);
        class_1799 apples = new class_1799(class_1802.field_8279, 5);
        class_1799 arrows = new class_1799(class_1802.field_8107, 3);
        spawn(new class_1542(player.world, 0, 0, 5, apples), 0, 0, 5);
        spawn(new class_1542(player.world, 0, 0, 30, arrows), 0, 0, 30);
        String appleLabel = apples.method_7964().getString() + " x5";
        String arrowName = arrows.method_7964().getString();

        player.sneaking = true;
        class_332 frame = GameHost.frame();
        assertTrue(GameHost.texts(frame).contains(appleLabel));
        assertFalse(GameHost.drewText(frame, arrowName));
        player.sneaking = false;
        assertFalse(GameHost.drewText(GameHost.frame(), appleLabel));
        GameHost.enable("dropped_item_labels", false);
    }

    @Test
    void itemPhysicsLaysDroppedItemsFlatWithoutBobbing() {
        GameHost.enable("item_physics", true);
        ElneLorConfig.ModuleConfig config = config().getItemPhysics();
        config.setToggle("layFlat", true);
        config.setToggle("disableBobbing", true);
        config.setNumber("scale", 1.2F, 0.5F, 1.5F);
        Matrix4f flat = new Matrix4f().translate(0, 0.1F, 0).scale(1.2F).translate(0, -0.035F, 0)
                .rotate(new Quaternionf().rotationX((float) Math.toRadians(90)));
        assertPose(flat, renderItem());
        GameHost.enable("item_physics", false);
        Matrix4f vanilla = new Matrix4f().translate(0, (float) Math.sin(3.7F + 0.4F) * 0.1F + 0.1F, 0)
                .rotate(new Quaternionf().rotationY(37.0F / 20.0F + 0.4F));
        assertPose(vanilla, renderItem());
    }

    @Test
    void colourAdjustmentsFillTheScreenFromBrightnessContrastAndSaturation() {
        GameHost.joinWorld();
        GameHost.enable("color_adjustments", true);
        ElneLorConfig.ModuleConfig config = config().getColorAdjustments();
        config.setToggle("showOnlyInGame", true);
        adjust(config, 0.25F, 1.5F, 0.5F);
        // contrast up: black 0.5*55 and white a quarter of it; saturation down 0.5*90 grey; brightness up 0.25*85 white
        assertEquals(List.of("1C000000", "07FFFFFF", "2D808080", "15FFFFFF"), screenFills(GameHost.frame()));
        adjust(config, -0.25F, 0.75F, 1.0F);
        // contrast down 0.25*70 grey; brightness down 0.25*180 black
        assertEquals(List.of("12808080", "2D000000"), screenFills(GameHost.frame()));
        GameHost.client().method_1507(new ModuleDetailsScreen(null, GameHost.module("color_adjustments")));
        assertFalse(screenFills(GameHost.frame()).contains("2D000000"));
        GameHost.client().method_1507(null);
        GameHost.enable("color_adjustments", false);
        assertEquals(List.of(), screenFills(GameHost.frame()));
    }

    @Test
    void smallTotemScalesAndOffsetsTheFloatingTotem() {
        GameHost.enable("small_totem", true);
        ElneLorConfig.ModuleConfig config = config().getSmallTotem();
        config.setNumber("totemScale", 0.4F, 0.3F, 1.0F);
        config.setNumber("totemXOffset", 0.25F, -0.5F, 0.5F);
        config.setNumber("totemYOffset", -0.5F, -0.5F, 0.5F);
        assertPose(new Matrix4f().translate(20, -40, 0).scale(0.4F), renderTotem());
        GameHost.enable("small_totem", false);
        assertPose(new Matrix4f(), renderTotem());
    }

    @Test
    void lowShieldLowersAndShrinksOnlyTheShieldByAnimationMode() {
        GameHost.joinWorld();
        GameHost.enable("low_shield", true);
        ElneLorConfig.ModuleConfig config = config().getLowShield();
        config.setNumber("shieldXOffset", 0.2F, -0.5F, 0.5F);
        config.setNumber("shieldYOffset", 0.45F, 0.0F, 1.0F);
        config.setNumber("shieldScale", 0.8F, 0.5F, 1.0F);
        // y = -0.5 * (1 - 0.45) times the mode's multiplier; x = 0.2 * 0.35
        String[] modes = {"LOW", "VANILLA", "MINIMAL"};
        float[] multipliers = {1.0F, 0.5F, 0.65F};
        for (int i = 0; i < modes.length; i++) {
            config.setChoice("animationMode", modes[i]);
            assertPose(new Matrix4f().translate(0.07F, -0.275F * multipliers[i], 0).scale(0.8F), renderHeld(class_1802.field_8255));
        }
        assertPose(new Matrix4f(), renderHeld(class_1802.field_8802));
        GameHost.enable("low_shield", false);
        assertPose(new Matrix4f(), renderHeld(class_1802.field_8255));
    }

    @Test
    void explosionParticlesAreRefusedAndOthersKept() {
        GameHost.enable("safe_fps_boost", false);
        GameHost.enable("no_explosion_particles", true);
        class_2400 flame = new class_2400();
        var particles = GameHost.client().field_1713;
        particles.particles.clear();
        assertNull(particles.method_3056(class_2398.field_11236, 0, 0, 0, 0, 0, 0));
        assertNull(particles.method_3056(class_2398.field_11221, 0, 0, 0, 0, 0, 0));
        assertNotNull(particles.method_3056(flame, 0, 0, 0, 0, 0, 0));
        assertEquals(1, particles.particles.size());
        GameHost.enable("no_explosion_particles", false);
        assertNotNull(particles.method_3056(class_2398.field_11236, 0, 0, 0, 0, 0, 0));
        assertEquals(2, particles.particles.size());
    }

    @Test
    void lowFireLowersTheFlamesInFirstPersonAndKeepsThemOtherwise() {
        GameHost.enable("low_fire", true);
        ElneLorConfig.ModuleConfig config = config().getLowFire();
        config.setNumber("fireHeight", 0.5F, 0.0F, 1.0F);
        config.setNumber("fireScale", 0.6F, 0.5F, 1.0F);
        config.setNumber("fireOpacity", 0.5F, 0.2F, 1.0F);
        config.setToggle("onlyInFirstPerson", true);
        var camera = GameHost.client().field_1773.method_19418();
        camera.thirdPerson = false;
        // moved down by 0.5 * (1 - 0.5), scaled by 0.6, the 0.9 alpha times 0.5
        assertFire(-0.25F - 0.6F * 0.8F, -0.25F + 0.6F * 0.2F, 0.6F, 0.45F);
        camera.thirdPerson = true;
        assertFire(-0.8F, 0.2F, 1.0F, 0.9F);
        camera.thirdPerson = false;
        GameHost.enable("low_fire", false);
        assertFire(-0.8F, 0.2F, 1.0F, 0.9F);
    }

    @Test
    void clearWaterLavaAndClearAirFogLiftOnlyTheirOwnFog() {
        GameHost.joinWorld();
        GameHost.enable("clear_water_lava", true);
        GameHost.enable("clear_air_fog", false);
        // environmental start, end, render-distance start, end (12 chunks: 192 less a tenth), sky end, cloud end
        float[] clearAir = {172.8F, 192.0F, 172.8F, 192.0F, 192.0F, 192.0F};
        float[] water = {-8.0F, 96.0F, 172.8F, 192.0F, 96.0F, 96.0F};
        assertArrayEquals(clearAir, fog(class_5636.field_27886), 1.0E-4F);
        assertArrayEquals(clearAir, fog(class_5636.field_27885), 1.0E-4F);
        assertArrayEquals(new float[]{0.0F, 1024.0F, 172.8F, 192.0F, 192.0F, 192.0F}, fog(class_5636.field_27888), 1.0E-4F);
        GameHost.enable("clear_water_lava", false);
        assertArrayEquals(water, fog(class_5636.field_27886), 1.0E-4F);
        assertArrayEquals(new float[]{0.25F, 1.0F, 172.8F, 192.0F, 1.0F, 1.0F}, fog(class_5636.field_27885), 1.0E-4F);

        GameHost.enable("clear_air_fog", true);
        float[] pushedOut = new float[6];
        Arrays.fill(pushedOut, Float.MAX_VALUE);
        assertArrayEquals(pushedOut, fog(class_5636.field_27888));
        assertArrayEquals(water, fog(class_5636.field_27886), 1.0E-4F);
        GameHost.enable("clear_air_fog", false);
        GameHost.client().field_1773.method_19418().submersion = class_5636.field_27888;
    }

    @Test
    void theFogModulesEditTheirOwnSettings() throws Exception {
        GameHost.joinWorld();
        config().getSafeFpsBoost().setToggle("showBackground", true);
        config().getClearWaterLava().setToggle("showBackground", true);
        config().getClearAirFog().setToggle("showBackground", true);
        for (String[] module : new String[][]{{"clear_water_lava", "clearWaterLava"}, {"clear_air_fog", "clearAirFog"}}) {
            GameHost.client().method_1507(new ModuleDetailsScreen(null, GameHost.module(module[0])));
            clickText(GameHost.frame(), "Show Background");
            JsonObject saved = json();
            assertFalse(saved.getAsJsonObject(module[1]).getAsJsonObject("toggles").get("showBackground").getAsBoolean());
            assertTrue(saved.getAsJsonObject("safeFpsBoost").getAsJsonObject("toggles").get("showBackground").getAsBoolean());
        }
        GameHost.client().method_1507(null);
    }

    @Test
    void blockOverlayOutlinesAndFillsTheTargetedBlock() {
        GameHost.joinWorld();
        GameHost.enable("custom_hitboxes", false);
        GameHost.enable("block_overlay", true);
        ElneLorConfig.ModuleConfig config = config().getBlockOverlay();
        config.setChoice("color", "FF3A9BFF");
        config.setNumber("alpha", 0.5F, 0.1F, 1.0F);
        config.setNumber("lineWidth", 2.0F, 1.0F, 4.0F);
        config.setToggle("showFill", true);
        config.setNumber("fillAlpha", 0.2F, 0.0F, 0.5F);
        config.setToggle("pulseEffect", false);
        GameHost.client().field_1773.method_19418().pos = new class_243(1, 65, -1);
        class_2338 pos = new class_2338(2, 64, -3);
        GameHost.client().field_1765 = new class_3965(pos, false);

        class_4597 drawn = worldRender();
        List<class_4588.Vertex> lines = drawn.method_73477(LINES).vertices;
        assertEquals(List.of((float) (2 - 0.002 - 1) + "," + (float) (64 - 0.002 - 65) + "," + (float) (-3 - 0.002 + 1)), boxCorners(lines));
        assertTrue(lines.stream().allMatch(v -> v.color == 0x803A9BFF && v.lineWidth == 2.0F));
        List<class_4588.Vertex> fill = drawn.method_73477(QUADS).vertices;
        assertEquals(24, fill.size());
        assertTrue(fill.stream().allMatch(v -> v.color == 0x333A9BFF));

        GameHost.client().field_1765 = new class_3965(pos, true);
        assertTrue(worldRender().buffers.isEmpty());
        GameHost.client().field_1765 = new class_3965(pos, false);
        GameHost.enable("block_overlay", false);
        assertTrue(worldRender().buffers.isEmpty());
        GameHost.client().field_1773.method_19418().pos = new class_243(0, 0, 0);
    }

    private static ElneLorConfig config() {
        return ElneLorConfigManager.getInstance().getConfig();
    }

    private static JsonObject json() throws Exception {
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("elnelor.json"))).getAsJsonObject();
    }

    private static void clickText(class_332 frame, String text) {
        class_332.Drawn label = frame.drawn.stream().filter(d -> d.text() != null && d.text().startsWith(text)).findFirst().orElseThrow(() -> new AssertionError(text));
        GameHost.click((label.x1() + label.x2()) / 2.0, (label.y1() + label.y2()) / 2.0);
    }

    private static boolean drewVanillaCrosshair(class_332 frame) {
        return frame.drawn.stream().anyMatch(d -> d.texture() != null && d.texture().toString().equals("minecraft:hud/crosshair"));
    }

    private static List<String> fills(class_332 frame) {
        return frame.drawn.stream().filter(d -> d.kind().equals("fill"))
                .map(d -> "%d,%d,%d,%d,%08X".formatted(d.x1(), d.y1(), d.x2(), d.y2(), d.color())).toList();
    }

    private static List<String> screenFills(class_332 frame) {
        return frame.drawn.stream().filter(d -> d.kind().equals("fill") && d.x1() == 0 && d.y1() == 0 && d.x2() == 960 && d.y2() == 540)
                .map(d -> "%08X".formatted(d.color())).toList();
    }

    private static void adjust(ElneLorConfig.ModuleConfig config, float brightness, float contrast, float saturation) {
        config.setNumber("brightness", brightness, -0.5F, 0.5F);
        config.setNumber("contrast", contrast, 0.5F, 1.5F);
        config.setNumber("saturation", saturation, 0.0F, 2.0F);
    }

    private static class_1299<class_1297> type(String key) {
        return new class_1299<>(key, 0.6F, 1.95F);
    }

    private static <T extends class_1297> T spawn(T entity, double x, double y, double z) {
        entity.x = entity.prevX = x;
        entity.y = entity.prevY = y;
        entity.z = entity.prevZ = z;
        GameHost.client().field_1687.entities.add(entity);
        return entity;
    }

    /** Fires the world render event the way the host does before its debug render, and returns what was drawn. */
    private static class_4597 worldRender() {
        class_4597 consumers = new class_4597();
        class_4587 matrices = new class_4587();
        WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(new WorldRenderContext() {
            @Override public class_4597 consumers() { return consumers; }
            @Override public class_4587 matrices() { return matrices; }
        });
        return consumers;
    }

    private static String minCorner(class_1297 entity) {
        var box = entity.method_5829();
        return (float) box.field_1323 + "," + (float) box.field_1322 + "," + (float) box.field_1321;
    }

    /** The first vertex of each box's 24 line vertices is its minimum corner. */
    private static List<String> boxCorners(List<class_4588.Vertex> vertices) {
        assertEquals(0, vertices.size() % 24);
        List<String> corners = new ArrayList<>();
        for (int i = 0; i < vertices.size(); i += 24) {
            corners.add(vertices.get(i).x + "," + vertices.get(i).y + "," + vertices.get(i).z);
        }
        return corners;
    }

    private static Matrix4f renderItem() {
        class_10039 state = new class_10039();
        state.field_53328 = 37.0F;
        state.field_53435 = 0.4F;
        class_11659 queue = new class_11659();
        new class_916().method_3996(state, new class_4587(), queue, new class_12075());
        return queue.submitted.getFirst().pose();
    }

    private static Matrix4f renderTotem() {
        class_4603 overlay = new class_4603();
        overlay.floatingItem = new class_1799(class_1802.field_8288);
        class_11659 queue = new class_11659();
        overlay.method_70939(new class_4587(), 1.0F, queue);
        return queue.submitted.getFirst().pose();
    }

    private static Matrix4f renderHeld(class_1792 item) {
        class_11659 queue = new class_11659();
        new class_759().method_3228(GameHost.client().field_1724, 1.0F, 0.0F, class_1268.field_5808, 0.0F,
                new class_1799(item), 0.0F, new class_4587(), queue, 0);
        return queue.submitted.getFirst().pose();
    }

    private static void assertPose(Matrix4f expected, Matrix4f actual) {
        assertTrue(expected.equals(actual, 1.0E-5F), () -> "expected\n" + expected + "but was\n" + actual);
    }

    private static List<float[]> fire() {
        class_4603.fireQuads.clear();
        class_4603.method_23070(new class_4587(), new class_4597(), new class_1058());
        return List.copyOf(class_4603.fireQuads);
    }

    /** Renders a frame with the camera in this medium; returns the six fog distances the frame's fog renderer wrote. */
    private static float[] fog(class_5636 submersion) {
        GameHost.client().field_1773.method_19418().submersion = submersion;
        GameHost.frame();
        ByteBuffer buffer = GameHost.client().field_1773.fogRenderer.fogBuffer;
        float[] fog = new float[6];
        for (int i = 0; i < fog.length; i++) {
            fog[i] = buffer.getFloat(16 + 4 * i);
        }
        return fog;
    }

    private static void assertFire(float bottom, float top, float width, float alpha) {
        List<float[]> quads = fire();
        assertEquals(2, quads.size());
        quads.forEach(quad -> assertArrayEquals(new float[]{bottom, top, width, alpha}, quad, 1.0E-5F));
    }
}
