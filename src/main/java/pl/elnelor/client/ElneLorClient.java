/*
 * Client-side entry point that loads both configuration managers, builds each feature module from
 * a section of the loaded config, and registers it with a module manager and, for HUD elements,
 * with a HUD element manager. Feature instances that other code needs are kept in static fields
 * and handed out by static getters, which return null until onInitializeClient has run. The shared
 * chat-translation objects and both managers are instead created during class loading. After setup
 * the method wires an attack callback into the reach tracker, registers two key bindings, and
 * installs an end-of-tick handler that drives several modules and opens screens on key presses.
 */
package pl.elnelor.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

import pl.elnelor.client.chat.ChatQuickMessagesOverlay;
import pl.elnelor.client.chat.ChatTranslateOverlay;
import pl.elnelor.client.chat.ChatTranslateState;
import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.features.hud.ArmorHudModule;
import pl.elnelor.client.features.hud.CpsCounterModule;
import pl.elnelor.client.features.hud.FoodPreviewModule;
import pl.elnelor.client.features.hud.FpsCounterModule;
import pl.elnelor.client.features.hud.HorseStatsModule;
import pl.elnelor.client.features.hud.HotbarKeyHintsModule;
import pl.elnelor.client.features.hud.HudElement;
import pl.elnelor.client.features.hud.HudElementManager;
import pl.elnelor.client.features.hud.HudTextProviders;
import pl.elnelor.client.features.hud.InventoryPreviewModule;
import pl.elnelor.client.features.hud.MobHealthModule;
import pl.elnelor.client.features.hud.ReachTracker;
import pl.elnelor.client.features.hud.ScoreboardHudModule;
import pl.elnelor.client.features.hud.SimpleTextHudModule;
import pl.elnelor.client.features.hud.StatusEffectsHudModule;
import pl.elnelor.client.features.performance.PerformanceDiagnosticsModule;
import pl.elnelor.client.features.performance.PingOptimizerModule;
import pl.elnelor.client.features.qol.KitModule;
import pl.elnelor.client.features.qol.ShulkerPreviewTooltip;
import pl.elnelor.client.features.qol.WaypointModule;
import pl.elnelor.client.features.qol.WaypointOverlay;
import pl.elnelor.client.features.translator.ChatTranslatorModule;
import pl.elnelor.client.features.visual.BlockOverlayModule;
import pl.elnelor.client.features.visual.ColorAdjustmentModule;
import pl.elnelor.client.features.visual.CustomCrosshairModule;
import pl.elnelor.client.features.visual.CustomHitboxesModule;
import pl.elnelor.client.features.visual.DroppedItemLabelsModule;
import pl.elnelor.client.features.visual.ItemPhysicsModule;
import pl.elnelor.client.features.visual.SmallTotemModule;
import pl.elnelor.client.gui.ElneLorScreen;
import pl.elnelor.client.gui.CursorVisibilityGuard;
import pl.elnelor.client.gui.WaypointScreen;
import pl.elnelor.client.module.ConfigBackedModule;
import pl.elnelor.client.module.ModuleCategory;
import pl.elnelor.client.module.ModuleManager;
import pl.elnelor.client.translation.LibreTranslateClient;
import pl.elnelor.client.translation.MockTranslationService;
import pl.elnelor.client.translation.MyMemoryTranslationClient;
import pl.elnelor.client.translation.OpenAITranslationClient;
import pl.elnelor.client.translation.TranslationService;

public final class ElneLorClient implements ClientModInitializer {
    /**
     * Holds every feature module registered below, including the HUD modules added through
     * registerHudModule.
     */
    private static final ModuleManager MODULE_MANAGER = new ModuleManager();
    /**
     * Receives the HUD modules passed to registerHudModule, plus scoreboardHudModule, which is
     * registered only here.
     */
    private static final HudElementManager HUD_ELEMENT_MANAGER = new HudElementManager();
    /**
     * Category shared by both key bindings, built from the identifier with namespace elnelor and
     * path main.
     */
    private static final class_304.class_11900 KEY_CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655("elnelor", "main"));
    /**
     * These module fields are assigned once in onInitializeClient, so their getters return null
     * until then.
     */
    private static CpsCounterModule cpsCounterModule;
    private static CustomCrosshairModule customCrosshairModule;
    private static FoodPreviewModule foodPreviewModule;
    private static ItemPhysicsModule itemPhysicsModule;
    private static SmallTotemModule smallTotemModule;
    private static PingOptimizerModule pingOptimizerModule;
    private static PerformanceDiagnosticsModule performanceDiagnosticsModule;
    private static ColorAdjustmentModule colorAdjustmentModule;
    private static WaypointModule waypointModule;
    private static KitModule kitModule;
    private static StatusEffectsHudModule statusEffectsHudModule;
    private static ScoreboardHudModule scoreboardHudModule;
    /**
     * Assigned during onInitializeClient and polled by the end-of-tick handler.
     */
    private static class_304 openMenuKey;
    private static class_304 openWaypointsKey;
    /**
     * Fed by the attack callback and read by the reach_display HUD text provider.
     */
    private static final ReachTracker REACH_TRACKER = new ReachTracker();
    private static final ChatTranslateState CHAT_TRANSLATE_STATE = new ChatTranslateState();
    /**
     * Built during class loading from four clients, so this service and the overlay below exist
     * before onInitializeClient runs.
     */
    private static final TranslationService TRANSLATION_SERVICE = new TranslationService(
            new MockTranslationService(),
            new MyMemoryTranslationClient(),
            new OpenAITranslationClient(),
            new LibreTranslateClient()
    );
    /**
     * Uses the same state and service instances held in the fields above.
     */
    private static final ChatTranslateOverlay CHAT_TRANSLATE_OVERLAY =
            new ChatTranslateOverlay(CHAT_TRANSLATE_STATE, TRANSLATION_SERVICE);
    /**
     * Ticked once per client tick by the end-of-tick handler registered in onInitializeClient.
     */
    private static final ChatQuickMessagesOverlay CHAT_QUICK_MESSAGES_OVERLAY = new ChatQuickMessagesOverlay();

    /**
     * The configs must be loaded first, because every module constructor below receives a section
     * of the config that getConfig returns afterwards.
     */
    @Override
    public void onInitializeClient() {
        // BrightnessTranslatorConfigManager is loaded before ElneLorConfigManager; this method
        // never reads the brightness translator config itself.
        BrightnessTranslatorConfigManager.getInstance().load();
        ElneLorConfigManager.getInstance().load();

        ElneLorConfig config = ElneLorConfigManager.getInstance().getConfig();
        // The translator module goes only into MODULE_MANAGER, not into the HUD manager.
        MODULE_MANAGER.register(new ChatTranslatorModule());

        // These four are held in locals until registration; only cpsCounterModule is also stored
        // in a static field, for getCpsCounterModule.
        FpsCounterModule fpsCounterModule = new FpsCounterModule(config.getFpsCounter());
        cpsCounterModule = new CpsCounterModule(config.getCpsCounter());
        ArmorHudModule armorHudModule = new ArmorHudModule(config.getArmorHud());
        InventoryPreviewModule inventoryPreviewModule = new InventoryPreviewModule(config.getInventoryPreview());

        registerHudModule(fpsCounterModule);
        registerHudModule(cpsCounterModule);
        registerHudModule(armorHudModule);
        registerHudModule(inventoryPreviewModule);
        registerHudModule(new HotbarKeyHintsModule(config.getHotbarKeyHints()));
        // Each SimpleTextHudModule takes an id, a translation key, its config section, two numbers
        // and a text provider; the second number rises by 14 per module from 96 to 222, skips 236,
        // then continues at 250 and 264.
        registerHudModule(new SimpleTextHudModule("ping_display", "elnelor.module.ping_display", config.getPingDisplay(), 6, 96, HudTextProviders::ping));
        registerHudModule(new SimpleTextHudModule("coordinates", "elnelor.module.coordinates", config.getCoordinates(), 6, 110, HudTextProviders::coordinates));
        registerHudModule(new SimpleTextHudModule("direction", "elnelor.module.direction", config.getDirection(), 6, 124, HudTextProviders::direction));
        registerHudModule(new SimpleTextHudModule("held_item_durability", "elnelor.module.held_item_durability", config.getHeldItemDurability(), 6, 138, HudTextProviders::heldItemDurability));
        registerHudModule(new SimpleTextHudModule("memory_usage", "elnelor.module.memory_usage", config.getMemoryUsage(), 6, 152, HudTextProviders::memory));
        registerHudModule(new SimpleTextHudModule("session_timer", "elnelor.module.session_timer", config.getSessionTimer(), 6, 166, HudTextProviders::session));
        registerHudModule(new SimpleTextHudModule("totem_counter", "elnelor.module.totem_counter", config.getTotemCounter(), 6, 180, HudTextProviders::totems));
        registerHudModule(new SimpleTextHudModule("arrow_counter", "elnelor.module.arrow_counter", config.getArrowCounter(), 6, 194, HudTextProviders::arrows));
        registerHudModule(new SimpleTextHudModule("pearl_counter", "elnelor.module.pearl_counter", config.getPearlCounter(), 6, 208, HudTextProviders::pearls));
        // This provider ignores its argument and returns REACH_TRACKER.text(), whose value comes
        // from the hits recorded by the attack callback.
        registerHudModule(new SimpleTextHudModule("reach_display", "elnelor.module.reach_display", config.getReachDisplay(), 6, 222, ignored -> REACH_TRACKER.text()));
        registerHudModule(new HorseStatsModule(config.getHorseStats()));
        registerHudModule(new MobHealthModule(config.getMobHealth()));
        registerHudModule(new SimpleTextHudModule("ping_helper", "elnelor.module.ping_helper", config.getPingHelper(), 6, 250, HudTextProviders::pingHelper));
        registerHudModule(new SimpleTextHudModule("compass_overlay", "elnelor.module.compass_overlay", config.getCompassOverlay(), 6, 264, HudTextProviders::compass));
        statusEffectsHudModule = new StatusEffectsHudModule(config.getStatusEffectsHud());
        // The scoreboard section is forced to enabled on every start, overriding the loaded value,
        // before the module is built from it.
        config.getScoreboardHud().setEnabled(true);
        scoreboardHudModule = new ScoreboardHudModule(config.getScoreboardHud());
        // statusEffectsHudModule goes to both managers, while scoreboardHudModule on the next line
        // goes only to the HUD manager, so MODULE_MANAGER never lists it.
        registerHudModule(statusEffectsHudModule);
        HUD_ELEMENT_MANAGER.register(scoreboardHudModule);

        // ConfigBackedModule pairs an id, a translation key and a ModuleCategory with a config
        // section; it is used here for features that have no dedicated module class in this file.
        MODULE_MANAGER.register(new ConfigBackedModule("shulker_preview", "elnelor.module.shulker_preview", ModuleCategory.QOL, config.getShulkerPreview()));
        // Tooltip setup is a static call that receives neither the shulker_preview module nor its
        // config section.
        ShulkerPreviewTooltip.initialize();
        foodPreviewModule = new FoodPreviewModule(config.getFoodPreview());
        MODULE_MANAGER.register(foodPreviewModule);

        customCrosshairModule = new CustomCrosshairModule(config.getCustomCrosshair());
        MODULE_MANAGER.register(customCrosshairModule);
        // The crosshair renderer is set up right after registration, before
        // MODULE_MANAGER.initialize runs.
        customCrosshairModule.initializeRenderer();

        MODULE_MANAGER.register(new ConfigBackedModule("clear_water_lava", "elnelor.module.clear_water_lava", ModuleCategory.VISUAL, config.getClearWaterLava()));
        MODULE_MANAGER.register(new ConfigBackedModule("clear_air_fog", "elnelor.module.clear_air_fog", ModuleCategory.VISUAL, config.getClearAirFog()));
        MODULE_MANAGER.register(new ConfigBackedModule("no_explosion_particles", "elnelor.module.no_explosion_particles", ModuleCategory.PVP, config.getNoExplosionParticles()));
        MODULE_MANAGER.register(new ConfigBackedModule("low_fire", "elnelor.module.low_fire", ModuleCategory.VISUAL, config.getLowFire()));
        MODULE_MANAGER.register(new ConfigBackedModule("low_shield", "elnelor.module.low_shield", ModuleCategory.VISUAL, config.getLowShield()));
        smallTotemModule = new SmallTotemModule(config.getSmallTotem());
        MODULE_MANAGER.register(smallTotemModule);
        MODULE_MANAGER.register(new ConfigBackedModule("safe_fps_boost", "elnelor.module.safe_fps_boost", ModuleCategory.PERFORMANCE, config.getSafeFpsBoost()));
        pingOptimizerModule = new PingOptimizerModule(config.getPingOptimizer());
        MODULE_MANAGER.register(pingOptimizerModule);
        performanceDiagnosticsModule = new PerformanceDiagnosticsModule(config.getPerformanceDiagnostics());
        MODULE_MANAGER.register(performanceDiagnosticsModule);
        MODULE_MANAGER.register(new ConfigBackedModule("chat_quick_messages", "elnelor.module.chat_quick_messages", ModuleCategory.QOL, config.getChatQuickMessages()));
        MODULE_MANAGER.register(new CustomHitboxesModule(config.getCustomHitboxes()));
        MODULE_MANAGER.register(new DroppedItemLabelsModule(config.getDroppedItemLabels()));
        itemPhysicsModule = new ItemPhysicsModule(config.getItemPhysics());
        MODULE_MANAGER.register(itemPhysicsModule);
        MODULE_MANAGER.register(new BlockOverlayModule(config.getBlockOverlay()));
        colorAdjustmentModule = new ColorAdjustmentModule(config.getColorAdjustments());
        MODULE_MANAGER.register(colorAdjustmentModule);
        waypointModule = new WaypointModule(config.getWaypoints());
        MODULE_MANAGER.register(waypointModule);
        kitModule = new KitModule(config.getKits());
        MODULE_MANAGER.register(kitModule);
        // Both managers are initialized only after all the register calls above, and the color and
        // waypoint renderers are set up after that.
        MODULE_MANAGER.initialize();
        HUD_ELEMENT_MANAGER.initialize();
        colorAdjustmentModule.initializeRenderer();
        // The overlay object is not stored; only the waypointModule it wraps stays reachable,
        // through getWaypointModule.
        new WaypointOverlay(waypointModule).initializeRenderer();

        // Hooks player attacks so that REACH_TRACKER can record hits.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Records a hit only when world.method_8608() is true and the attacker is the same
            // object as class_310.method_1551().field_1724; every other attack passes straight
            // through.
            if (world.method_8608() && player == class_310.method_1551().field_1724) {
                REACH_TRACKER.recordHit(player, entity);
            }

            // Returns class_1269.field_5811 in every case, so recording a hit never changes what
            // the callback returns.
            return class_1269.field_5811;
        });

        // Default key is right shift, in the shared elnelor main category.
        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.elnelor.open_menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_RIGHT_SHIFT,
                KEY_CATEGORY
        ));
        // Default key is B, in the same category.
        openWaypointsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.elnelor.open_waypoints",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                KEY_CATEGORY
        ));
        // Runs at the end of each client tick in a fixed order: cursor guard, ping optimizer, kit
        // manager, quick-messages overlay, then the two key bindings.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            CursorVisibilityGuard.tick(client);
            // Skips the module call while its static field is still null.
            if (pingOptimizerModule != null) {
                pingOptimizerModule.tick(client);
            }
            if (kitModule != null) {
                kitModule.manager().tick(client);
            }
            CHAT_QUICK_MESSAGES_OVERLAY.tick(client);
            // Loops until method_1436 returns false, so every pending press is handled in this
            // tick; a screen opens only while client.field_1755 is null.
            while (openMenuKey.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new ElneLorScreen(null));
                }
            }

            // Same pattern for the waypoint key, which also requires waypointModule to be non-null
            // before opening its screen.
            while (openWaypointsKey.method_1436()) {
                if (client.field_1755 == null && waypointModule != null) {
                    client.method_1507(new WaypointScreen(null, waypointModule));
                }
            }
        });
    }

    /**
     * This getter and the quick-messages getter below never return null, since both overlays are
     * created during class loading.
     */
    public static ChatTranslateOverlay getChatTranslateOverlay() {
        return CHAT_TRANSLATE_OVERLAY;
    }

    public static ChatQuickMessagesOverlay getChatQuickMessagesOverlay() {
        return CHAT_QUICK_MESSAGES_OVERLAY;
    }

    /**
     * Both manager getters return the instances created during class loading, so they are usable
     * even before onInitializeClient runs.
     */
    public static ModuleManager getModuleManager() {
        return MODULE_MANAGER;
    }

    public static HudElementManager getHudElementManager() {
        return HUD_ELEMENT_MANAGER;
    }

    /**
     * From here down, each getter returns null if it is called before onInitializeClient assigns
     * its field.
     */
    public static CpsCounterModule getCpsCounterModule() {
        return cpsCounterModule;
    }

    public static CustomCrosshairModule getCustomCrosshairModule() {
        return customCrosshairModule;
    }

    public static FoodPreviewModule getFoodPreviewModule() {
        return foodPreviewModule;
    }

    public static ItemPhysicsModule getItemPhysicsModule() {
        return itemPhysicsModule;
    }

    public static SmallTotemModule getSmallTotemModule() {
        return smallTotemModule;
    }

    public static PingOptimizerModule getPingOptimizerModule() {
        return pingOptimizerModule;
    }

    public static PerformanceDiagnosticsModule getPerformanceDiagnosticsModule() {
        return performanceDiagnosticsModule;
    }

    public static ColorAdjustmentModule getColorAdjustmentModule() {
        return colorAdjustmentModule;
    }

    public static WaypointModule getWaypointModule() {
        return waypointModule;
    }

    public static KitModule getKitModule() {
        return kitModule;
    }

    public static StatusEffectsHudModule getStatusEffectsHudModule() {
        return statusEffectsHudModule;
    }

    public static ScoreboardHudModule getScoreboardHudModule() {
        return scoreboardHudModule;
    }

    /**
     * False when pingOptimizerModule is null; otherwise the result comes from
     * shouldThrottleOverlays.
     */
    public static boolean shouldThrottleNetworkVisuals() {
        return pingOptimizerModule != null && pingOptimizerModule.shouldThrottleOverlays();
    }

    /**
     * Falls back to 180 milliseconds when pingOptimizerModule is null; otherwise the module's
     * overlayThrottleMs is used.
     */
    public static long networkVisualThrottleMs() {
        return pingOptimizerModule == null ? 180L : pingOptimizerModule.overlayThrottleMs();
    }

    /**
     * Registers one module with both managers, MODULE_MANAGER first.
     */
    private static void registerHudModule(HudElement module) {
        MODULE_MANAGER.register(module);
        HUD_ELEMENT_MANAGER.register(module);
    }
}
