/*
 * Holds the client's settings: theme, GUI scale, HUD guide snapping and one config object per
 * feature, each reachable by a typed getter or by string id through getModuleConfig. Getters
 * repair state lazily: a null sub-config is replaced with a default whose values repeat the field
 * initializers, plain modules get their option maps recreated, and the crosshair config is
 * re-clamped on every read. normalize() runs the getters in turn and calls normalize() on the HUD
 * and crosshair objects, clamping positions, scales and enum fields. ModuleConfig carries an
 * enabled flag plus four keyed option maps. HudElementConfig adds a position and scale, and three
 * subclasses add typed settings.
 */
package pl.elnelor.client.config;

import java.util.HashMap;
import java.util.Map;

public final class ElneLorConfig {
    /**
     * Getter and setter both fall back to DARK, so a null here never reaches callers.
     */
    private ClientTheme clientTheme = ClientTheme.DARK;
    /**
     * Accessors keep this within 0.75 to 1.15.
     */
    private float guiScale = 1.0F;
    private boolean hudSnapToGuides = true;
    private ModuleConfig chatTranslator = new ModuleConfig(true);

    /**
     * Default HUD rows sit at x 6 and step down the left edge, mostly 14 apart (6, 20, then 96
     * through 292). The same x and y pairs are repeated in the getters' null fallbacks below, so a
     * changed default must be changed in both places.
     */
    private HudElementConfig fpsCounter = new HudElementConfig(false, 6, 6, 1.0F);
    private HudElementConfig cpsCounter = new HudElementConfig(false, 6, 20, 1.0F);
    private ArmorHudConfig armorHud = new ArmorHudConfig();
    private InventoryPreviewConfig inventoryPreview = new InventoryPreviewConfig();
    /**
     * At 0,0, unlike the other rows.
     */
    private HudElementConfig hotbarKeyHints = new HudElementConfig(true, 0, 0, 1.0F);
    private HudElementConfig pingDisplay = new HudElementConfig(false, 6, 96, 1.0F);
    private HudElementConfig coordinates = new HudElementConfig(false, 6, 110, 1.0F);
    private HudElementConfig direction = new HudElementConfig(false, 6, 124, 1.0F);
    private HudElementConfig heldItemDurability = new HudElementConfig(false, 6, 138, 1.0F);
    private HudElementConfig memoryUsage = new HudElementConfig(false, 6, 152, 1.0F);
    private HudElementConfig sessionTimer = new HudElementConfig(false, 6, 166, 1.0F);
    private HudElementConfig totemCounter = new HudElementConfig(false, 6, 180, 1.0F);
    private HudElementConfig arrowCounter = new HudElementConfig(false, 6, 194, 1.0F);
    private HudElementConfig pearlCounter = new HudElementConfig(false, 6, 208, 1.0F);
    private HudElementConfig reachDisplay = new HudElementConfig(false, 6, 222, 1.0F);
    private ModuleConfig clearWaterLava = new ModuleConfig(false);
    private ModuleConfig clearAirFog = new ModuleConfig(false);
    private ModuleConfig noExplosionParticles = new ModuleConfig(false);
    private ModuleConfig lowFire = new ModuleConfig(false);
    private ModuleConfig lowShield = new ModuleConfig(false);
    private ModuleConfig smallTotem = new ModuleConfig(false);
    private ModuleConfig safeFpsBoost = new ModuleConfig(false);
    private ModuleConfig pingOptimizer = new ModuleConfig(false);
    private ModuleConfig performanceDiagnostics = new ModuleConfig(false);
    private HudElementConfig horseStats = new HudElementConfig(false, 6, 236, 1.0F);
    private HudElementConfig mobHealth = new HudElementConfig(false, 6, 292, 1.0F);
    private ModuleConfig chatQuickMessages = new ModuleConfig(false);
    private CustomCrosshairConfig customCrosshair = new CustomCrosshairConfig();
    private ModuleConfig customHitboxes = new ModuleConfig(false);
    private ModuleConfig droppedItemLabels = new ModuleConfig(false);
    private ModuleConfig itemPhysics = new ModuleConfig(false);
    private HudElementConfig pingHelper = new HudElementConfig(false, 6, 250, 1.0F);
    private ModuleConfig blockOverlay = new ModuleConfig(false);
    private ModuleConfig colorAdjustments = new ModuleConfig(false);
    private HudElementConfig compassOverlay = new HudElementConfig(false, 6, 264, 1.0F);
    private HudElementConfig statusEffectsHud = new HudElementConfig(false, 6, 278, 1.0F);
    /**
     * The only default placed away from the left column.
     */
    private HudElementConfig scoreboardHud = new HudElementConfig(false, 300, 70, 1.0F);
    private ModuleConfig foodPreview = new ModuleConfig(false);
    private ModuleConfig waypoints = new ModuleConfig(false);
    private ModuleConfig shulkerPreview = new ModuleConfig(false);
    private ModuleConfig kits = new ModuleConfig(false);

    public ClientTheme getClientTheme() {
        // Returns DARK for a null field without writing it back; setClientTheme or normalize
        // stores the fallback.
        return this.clientTheme == null ? ClientTheme.DARK : this.clientTheme;
    }

    public void setClientTheme(ClientTheme theme) {
        this.clientTheme = theme == null ? ClientTheme.DARK : theme;
    }

    public float getGuiScale() {
        // Writes the repaired value back. A non-positive scale becomes 1.0 before clamping: -1
        // gives 1.0, 0.5 gives 0.75, 2.0 gives 1.15.
        this.guiScale = Math.clamp(this.guiScale <= 0.0F ? 1.0F : this.guiScale, 0.75F, 1.15F);
        return this.guiScale;
    }

    public void setGuiScale(float guiScale) {
        // Clamps only, so unlike the getter a stored 0 becomes 0.75 here, not 1.0.
        this.guiScale = Math.clamp(guiScale, 0.75F, 1.15F);
    }

    /**
     * Steps through the fixed presets 0.75, 0.85, 1.0, 1.15 and wraps back to 0.75. An off-preset
     * value moves up to the next preset: 0.9 fails the first test, passes scale < 1.0 and becomes
     * 1.0. Reading through getGuiScale first means a broken stored value is repaired before it is
     * compared.
     */
    public void cycleGuiScale() {
        float scale = getGuiScale();
        if (scale < 0.85F) {
            setGuiScale(0.85F);
        } else if (scale < 1.0F) {
            setGuiScale(1.0F);
        } else if (scale < 1.15F) {
            setGuiScale(1.15F);
        } else {
            setGuiScale(0.75F);
        }
    }

    public boolean isHudSnapToGuides() {
        return this.hudSnapToGuides;
    }

    public void setHudSnapToGuides(boolean hudSnapToGuides) {
        this.hudSnapToGuides = hudSnapToGuides;
    }

    /**
     * The only module whose default is enabled. This getter and the next four replace null but do
     * not call ensureOptionMaps; the ModuleConfig accessors call it themselves.
     */
    public ModuleConfig getChatTranslator() {
        if (this.chatTranslator == null) {
            this.chatTranslator = new ModuleConfig(true);
        }
        return this.chatTranslator;
    }

    public HudElementConfig getFpsCounter() {
        if (this.fpsCounter == null) {
            this.fpsCounter = new HudElementConfig(false, 6, 6, 1.0F);
        }
        return this.fpsCounter;
    }

    public HudElementConfig getCpsCounter() {
        if (this.cpsCounter == null) {
            this.cpsCounter = new HudElementConfig(false, 6, 20, 1.0F);
        }
        return this.cpsCounter;
    }

    public ArmorHudConfig getArmorHud() {
        if (this.armorHud == null) {
            this.armorHud = new ArmorHudConfig();
        }
        return this.armorHud;
    }

    public InventoryPreviewConfig getInventoryPreview() {
        if (this.inventoryPreview == null) {
            this.inventoryPreview = new InventoryPreviewConfig();
        }
        return this.inventoryPreview;
    }

    public HudElementConfig getHotbarKeyHints() {
        // normalizeHud only replaces null with a disabled default at the given spot; it neither
        // clamps nor restores option maps, which HudElementConfig.normalize does.
        this.hotbarKeyHints = normalizeHud(this.hotbarKeyHints, 0, 0);
        return this.hotbarKeyHints;
    }

    public HudElementConfig getPingDisplay() {
        this.pingDisplay = normalizeHud(this.pingDisplay, 6, 96);
        return this.pingDisplay;
    }

    public HudElementConfig getCoordinates() {
        this.coordinates = normalizeHud(this.coordinates, 6, 110);
        return this.coordinates;
    }

    public HudElementConfig getDirection() {
        this.direction = normalizeHud(this.direction, 6, 124);
        return this.direction;
    }

    public HudElementConfig getHeldItemDurability() {
        this.heldItemDurability = normalizeHud(this.heldItemDurability, 6, 138);
        return this.heldItemDurability;
    }

    public HudElementConfig getMemoryUsage() {
        this.memoryUsage = normalizeHud(this.memoryUsage, 6, 152);
        return this.memoryUsage;
    }

    public HudElementConfig getSessionTimer() {
        this.sessionTimer = normalizeHud(this.sessionTimer, 6, 166);
        return this.sessionTimer;
    }

    public HudElementConfig getTotemCounter() {
        this.totemCounter = normalizeHud(this.totemCounter, 6, 180);
        return this.totemCounter;
    }

    public HudElementConfig getArrowCounter() {
        this.arrowCounter = normalizeHud(this.arrowCounter, 6, 194);
        return this.arrowCounter;
    }

    public HudElementConfig getPearlCounter() {
        this.pearlCounter = normalizeHud(this.pearlCounter, 6, 208);
        return this.pearlCounter;
    }

    public HudElementConfig getReachDisplay() {
        this.reachDisplay = normalizeHud(this.reachDisplay, 6, 222);
        return this.reachDisplay;
    }

    public ModuleConfig getClearWaterLava() {
        // Replaces null with a disabled module and also recreates any null option maps.
        this.clearWaterLava = normalizeModule(this.clearWaterLava);
        return this.clearWaterLava;
    }

    public ModuleConfig getClearAirFog() {
        this.clearAirFog = normalizeModule(this.clearAirFog);
        return this.clearAirFog;
    }

    public ModuleConfig getNoExplosionParticles() {
        this.noExplosionParticles = normalizeModule(this.noExplosionParticles);
        return this.noExplosionParticles;
    }

    public ModuleConfig getLowFire() {
        this.lowFire = normalizeModule(this.lowFire);
        return this.lowFire;
    }

    public ModuleConfig getLowShield() {
        this.lowShield = normalizeModule(this.lowShield);
        return this.lowShield;
    }

    public ModuleConfig getSmallTotem() {
        this.smallTotem = normalizeModule(this.smallTotem);
        return this.smallTotem;
    }

    public ModuleConfig getSafeFpsBoost() {
        this.safeFpsBoost = normalizeModule(this.safeFpsBoost);
        return this.safeFpsBoost;
    }

    public ModuleConfig getPingOptimizer() {
        this.pingOptimizer = normalizeModule(this.pingOptimizer);
        return this.pingOptimizer;
    }

    public ModuleConfig getPerformanceDiagnostics() {
        this.performanceDiagnostics = normalizeModule(this.performanceDiagnostics);
        return this.performanceDiagnostics;
    }

    public HudElementConfig getHorseStats() {
        this.horseStats = normalizeHud(this.horseStats, 6, 236);
        return this.horseStats;
    }

    public HudElementConfig getMobHealth() {
        this.mobHealth = normalizeHud(this.mobHealth, 6, 292);
        return this.mobHealth;
    }

    public ModuleConfig getChatQuickMessages() {
        this.chatQuickMessages = normalizeModule(this.chatQuickMessages);
        return this.chatQuickMessages;
    }

    /**
     * Normalizes on every call, so each read clamps ranges, fills enum fallbacks and forces opaque
     * colors before the caller sees the object.
     */
    public CustomCrosshairConfig getCustomCrosshair() {
        if (this.customCrosshair == null) {
            this.customCrosshair = new CustomCrosshairConfig();
        }
        this.customCrosshair.normalize();
        return this.customCrosshair;
    }

    public ModuleConfig getCustomHitboxes() {
        this.customHitboxes = normalizeModule(this.customHitboxes);
        return this.customHitboxes;
    }

    public ModuleConfig getDroppedItemLabels() {
        this.droppedItemLabels = normalizeModule(this.droppedItemLabels);
        return this.droppedItemLabels;
    }

    public ModuleConfig getItemPhysics() {
        this.itemPhysics = normalizeModule(this.itemPhysics);
        return this.itemPhysics;
    }

    public HudElementConfig getPingHelper() {
        this.pingHelper = normalizeHud(this.pingHelper, 6, 250);
        return this.pingHelper;
    }

    public ModuleConfig getBlockOverlay() {
        this.blockOverlay = normalizeModule(this.blockOverlay);
        return this.blockOverlay;
    }

    public ModuleConfig getColorAdjustments() {
        this.colorAdjustments = normalizeModule(this.colorAdjustments);
        return this.colorAdjustments;
    }

    public HudElementConfig getCompassOverlay() {
        this.compassOverlay = normalizeHud(this.compassOverlay, 6, 264);
        return this.compassOverlay;
    }

    public HudElementConfig getStatusEffectsHud() {
        this.statusEffectsHud = normalizeHud(this.statusEffectsHud, 6, 278);
        return this.statusEffectsHud;
    }

    public HudElementConfig getScoreboardHud() {
        this.scoreboardHud = normalizeHud(this.scoreboardHud, 300, 70);
        return this.scoreboardHud;
    }

    public ModuleConfig getFoodPreview() {
        this.foodPreview = normalizeModule(this.foodPreview);
        return this.foodPreview;
    }

    public ModuleConfig getWaypoints() {
        this.waypoints = normalizeModule(this.waypoints);
        return this.waypoints;
    }

    public ModuleConfig getShulkerPreview() {
        this.shulkerPreview = normalizeModule(this.shulkerPreview);
        return this.shulkerPreview;
    }

    public ModuleConfig getKits() {
        this.kits = normalizeModule(this.kits);
        return this.kits;
    }

    /**
     * Maps a module id to the same getter its field uses, so lookups by id get the same null
     * repair. HUD and crosshair objects come back typed as ModuleConfig, and callers cast to reach
     * their extra settings. An unknown id returns null. A null id makes the string switch throw
     * NullPointerException, because there is no case null.
     */
    public ModuleConfig getModuleConfig(String moduleId) {
        return switch (moduleId) {
            case "chat_translator" -> getChatTranslator();
            case "fps_counter" -> getFpsCounter();
            case "cps_counter" -> getCpsCounter();
            case "armor_hud" -> getArmorHud();
            case "inventory_preview" -> getInventoryPreview();
            case "hotbar_key_hints" -> getHotbarKeyHints();
            case "ping_display" -> getPingDisplay();
            case "coordinates" -> getCoordinates();
            case "direction" -> getDirection();
            case "held_item_durability" -> getHeldItemDurability();
            case "memory_usage" -> getMemoryUsage();
            case "session_timer" -> getSessionTimer();
            case "totem_counter" -> getTotemCounter();
            case "arrow_counter" -> getArrowCounter();
            case "pearl_counter" -> getPearlCounter();
            case "reach_display" -> getReachDisplay();
            case "no_explosion_particles" -> getNoExplosionParticles();
            case "clear_water_lava" -> getClearWaterLava();
            case "clear_air_fog" -> getClearAirFog();
            case "low_fire" -> getLowFire();
            case "low_shield" -> getLowShield();
            case "small_totem" -> getSmallTotem();
            case "safe_fps_boost" -> getSafeFpsBoost();
            case "ping_optimizer" -> getPingOptimizer();
            case "performance_diagnostics" -> getPerformanceDiagnostics();
            case "horse_stats" -> getHorseStats();
            case "mob_health" -> getMobHealth();
            case "chat_quick_messages" -> getChatQuickMessages();
            case "custom_crosshair" -> getCustomCrosshair();
            case "custom_hitboxes" -> getCustomHitboxes();
            case "dropped_item_labels" -> getDroppedItemLabels();
            case "item_physics" -> getItemPhysics();
            case "ping_helper" -> getPingHelper();
            case "block_overlay" -> getBlockOverlay();
            case "color_adjustments" -> getColorAdjustments();
            case "compass_overlay" -> getCompassOverlay();
            case "status_effects_hud" -> getStatusEffectsHud();
            case "scoreboard_hud" -> getScoreboardHud();
            case "food_preview" -> getFoodPreview();
            case "waypoints" -> getWaypoints();
            case "shulker_preview" -> getShulkerPreview();
            case "kits" -> getKits();
            default -> null;
        };
    }

    /**
     * Repairs the whole object in place. The theme and scale go through their setters, each
     * sub-config through its getter, and then HUD and crosshair objects through their own
     * normalize. Plain modules are only fetched; calling the getter is what replaces a null field
     * and restores its maps.
     */
    public void normalize() {
        // Passing the field through the setter turns null into DARK.
        setClientTheme(this.clientTheme);
        // A stored 0 or negative scale ends up 0.75 here, since the setter clamps without the
        // getter's 1.0 fallback.
        setGuiScale(this.guiScale);
        // Result discarded; the call exists for its null replacement.
        getChatTranslator();
        // The getter guarantees a non-null object, then normalize clamps x, y and scale and
        // recreates the option maps.
        getFpsCounter().normalize();
        getCpsCounter().normalize();
        getArmorHud().normalize();
        getInventoryPreview().normalize();
        getHotbarKeyHints().normalize();
        getPingDisplay().normalize();
        getCoordinates().normalize();
        getDirection().normalize();
        getHeldItemDurability().normalize();
        getMemoryUsage().normalize();
        getSessionTimer().normalize();
        getTotemCounter().normalize();
        getArrowCounter().normalize();
        getPearlCounter().normalize();
        getReachDisplay().normalize();
        // Plain module getters, called for their side effects only: null replacement and option
        // map recreation.
        getNoExplosionParticles();
        getLowFire();
        getLowShield();
        getSmallTotem();
        getSafeFpsBoost();
        getPingOptimizer();
        getPerformanceDiagnostics();
        getHorseStats().normalize();
        getMobHealth().normalize();
        getChatQuickMessages();
        // getCustomCrosshair already normalized once, so this second pass repeats the same clamps
        // and leaves the values unchanged.
        getCustomCrosshair().normalize();
        getCustomHitboxes();
        getDroppedItemLabels();
        getItemPhysics();
        getPingHelper().normalize();
        getBlockOverlay();
        getColorAdjustments();
        getCompassOverlay().normalize();
        getStatusEffectsHud().normalize();
        getScoreboardHud().normalize();
        getFoodPreview();
        getWaypoints();
        getShulkerPreview();
        getKits();
    }

    /**
     * Builds a disabled element at scale 1.0 at the caller's default spot. A non-null value is
     * returned as is, unclamped.
     */
    private HudElementConfig normalizeHud(HudElementConfig value, int defaultX, int defaultY) {
        return value == null ? new HudElementConfig(false, defaultX, defaultY, 1.0F) : value;
    }

    /**
     * Static because it touches only its argument. ensureOptionMaps runs on both the fresh and the
     * existing object.
     */
    private static ModuleConfig normalizeModule(ModuleConfig value) {
        ModuleConfig config = value == null ? new ModuleConfig(false) : value;
        config.ensureOptionMaps();
        return config;
    }

    /**
     * Per-module state: an enabled flag plus string-keyed options split by value type into
     * toggles, numbers, choices and texts. The maps can be null, so every option accessor calls
     * ensureOptionMaps before touching them.
     */
    public static class ModuleConfig {
        private boolean enabled;
        private Map<String, Boolean> toggles = new HashMap<>();
        private Map<String, Float> numbers = new HashMap<>();
        private Map<String, String> choices = new HashMap<>();
        private Map<String, String> texts = new HashMap<>();

        public ModuleConfig(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Returns the stored toggle or the default. The default is not written into the map.
         */
        public boolean toggle(String key, boolean defaultValue) {
            ensureOptionMaps();
            return this.toggles.getOrDefault(key, defaultValue);
        }

        public void setToggle(String key, boolean value) {
            ensureOptionMaps();
            this.toggles.put(key, value);
        }

        /**
         * Clamps on read as well as on write, so a value stored under other bounds is returned
         * within the bounds given now, while the map keeps the original. Example: stored 5 with
         * min 0 and max 2 returns 2. The default is clamped the same way. Math.clamp throws
         * IllegalArgumentException if min is greater than max.
         */
        public float number(String key, float defaultValue, float min, float max) {
            ensureOptionMaps();
            return Math.clamp(this.numbers.getOrDefault(key, defaultValue), min, max);
        }

        public void setNumber(String key, float value, float min, float max) {
            ensureOptionMaps();
            // Stored already clamped, so a later read with the same bounds returns exactly this
            // value.
            this.numbers.put(key, Math.clamp(value, min, max));
        }

        public String choice(String key, String defaultValue) {
            ensureOptionMaps();
            String value = this.choices.get(key);
            // A null, empty or whitespace-only choice counts as unset and yields the default.
            return value == null || value.isBlank() ? defaultValue : value;
        }

        public void setChoice(String key, String value) {
            ensureOptionMaps();
            // Stores the value unchanged, including null or blank, which the getter then reads as
            // the default.
            this.choices.put(key, value);
        }

        public String text(String key, String defaultValue) {
            ensureOptionMaps();
            String value = this.texts.get(key);
            // Unlike choice, an empty or blank text is returned as stored. Only an absent key
            // yields the default.
            return value == null ? defaultValue : value;
        }

        public void setText(String key, String value) {
            ensureOptionMaps();
            // Null is stored as an empty string, so after setText the getter no longer returns the
            // default for this key.
            this.texts.put(key, value == null ? "" : value);
        }

        /**
         * Drops every keyed option but keeps the enabled flag. Typed fields declared in subclasses
         * are not touched.
         */
        public void resetModuleOptions() {
            this.toggles = new HashMap<>();
            this.numbers = new HashMap<>();
            this.choices = new HashMap<>();
            this.texts = new HashMap<>();
        }

        /**
         * Recreates each map that is null and leaves existing maps and their entries alone.
         * Subclasses call it from normalize, and final keeps them from overriding it.
         */
        protected final void ensureOptionMaps() {
            if (this.toggles == null) {
                this.toggles = new HashMap<>();
            }
            if (this.numbers == null) {
                this.numbers = new HashMap<>();
            }
            if (this.choices == null) {
                this.choices = new HashMap<>();
            }
            if (this.texts == null) {
                this.texts = new HashMap<>();
            }
        }
    }

    /**
     * A module with a screen position and a draw scale. The constructor stores its arguments
     * without clamping; the setters and normalize bring them into range.
     */
    public static class HudElementConfig extends ModuleConfig {
        private int x;
        private int y;
        private float scale;

        public HudElementConfig(boolean enabled, int x, int y, float scale) {
            super(enabled);
            this.x = x;
            this.y = y;
            this.scale = scale;
        }

        public int getX() {
            return this.x;
        }

        public void setX(int x) {
            // Negative positions become 0, with no upper bound.
            this.x = Math.max(0, x);
        }

        public int getY() {
            return this.y;
        }

        public void setY(int y) {
            this.y = Math.max(0, y);
        }

        public float getScale() {
            return this.scale;
        }

        public void setScale(float scale) {
            // Kept within 0.5 to 2.5.
            this.scale = Math.clamp(scale, 0.5F, 2.5F);
        }

        /**
         * Routes the raw fields through the setters so the clamps apply. A non-positive scale
         * first becomes 1.0: 0 gives 1.0, 0.2 gives 0.5, 3.0 gives 2.5.
         */
        public void normalize() {
            ensureOptionMaps();
            setX(this.x);
            setY(this.y);
            setScale(this.scale <= 0.0F ? 1.0F : this.scale);
        }
    }

    /**
     * Armor display settings, placed by default at 6,40, disabled and at scale 1.0.
     */
    public static final class ArmorHudConfig extends HudElementConfig {
        private ArmorDurabilityDisplayMode displayMode = ArmorDurabilityDisplayMode.PERCENT;
        private ArmorHudLayout layout = ArmorHudLayout.HORIZONTAL;
        private boolean showEmptySlots = true;

        public ArmorHudConfig() {
            super(false, 6, 40, 1.0F);
        }

        public ArmorDurabilityDisplayMode getDisplayMode() {
            // The getters fall back for a null field without storing the fallback. normalize
            // writes the fallbacks back through the setters.
            return this.displayMode == null ? ArmorDurabilityDisplayMode.PERCENT : this.displayMode;
        }

        public void setDisplayMode(ArmorDurabilityDisplayMode displayMode) {
            this.displayMode = displayMode == null ? ArmorDurabilityDisplayMode.PERCENT : displayMode;
        }

        public ArmorHudLayout getLayout() {
            return this.layout == null ? ArmorHudLayout.HORIZONTAL : this.layout;
        }

        public void setLayout(ArmorHudLayout layout) {
            this.layout = layout == null ? ArmorHudLayout.HORIZONTAL : layout;
        }

        public boolean isShowEmptySlots() {
            return this.showEmptySlots;
        }

        public void setShowEmptySlots(boolean showEmptySlots) {
            this.showEmptySlots = showEmptySlots;
        }

        /**
         * Runs the base repair first (maps, position, scale) and then stores the enum fallbacks.
         */
        @Override
        public void normalize() {
            super.normalize();
            setDisplayMode(this.displayMode);
            setLayout(this.layout);
        }
    }

    /**
     * Inventory preview settings, placed by default at 6,70.
     */
    public static final class InventoryPreviewConfig extends HudElementConfig {
        private InventoryPreviewMode mode = InventoryPreviewMode.HOTBAR_ONLY;
        private boolean showStackCount = true;
        private boolean showBackground = true;
        private boolean showEmptySlots = true;

        public InventoryPreviewConfig() {
            super(false, 6, 70, 1.0F);
        }

        /**
         * Boolean view over mode, read through getMode so a null mode counts as hotbar-only.
         */
        public boolean isShowHotbarOnly() {
            return getMode() == InventoryPreviewMode.HOTBAR_ONLY;
        }

        public void setShowHotbarOnly(boolean showHotbarOnly) {
            // Passing false always selects MAIN_INVENTORY, whatever mode was set before.
            this.mode = showHotbarOnly ? InventoryPreviewMode.HOTBAR_ONLY : InventoryPreviewMode.MAIN_INVENTORY;
        }

        public InventoryPreviewMode getMode() {
            return this.mode == null ? InventoryPreviewMode.HOTBAR_ONLY : this.mode;
        }

        public void setMode(InventoryPreviewMode mode) {
            this.mode = mode == null ? InventoryPreviewMode.HOTBAR_ONLY : mode;
        }

        public boolean isShowStackCount() { return this.showStackCount; }
        public void setShowStackCount(boolean value) { this.showStackCount = value; }
        public boolean isShowBackground() { return this.showBackground; }
        public void setShowBackground(boolean value) { this.showBackground = value; }
        public boolean isShowEmptySlots() { return this.showEmptySlots; }
        public void setShowEmptySlots(boolean value) { this.showEmptySlots = value; }

        @Override
        public void normalize() {
            super.normalize();
            setMode(this.mode);
        }
    }

    /**
     * Crosshair settings. This extends ModuleConfig, not HudElementConfig, so it has no position
     * or HUD scale; its own scale field is separate.
     */
    public static final class CustomCrosshairConfig extends ModuleConfig {
        private CrosshairPreset preset = CrosshairPreset.CLASSIC_CROSS;
        private boolean hideVanillaCrosshair = true;
        /**
         * Colors are ARGB ints whose top byte the setters force to 0xFF; translucency lives in the
         * alpha field.
         */
        private int color = 0xFFFFFFFF;
        private float alpha = 1.0F;
        private float scale = 1.0F;
        private float thickness = 1.0F;
        private int gap = 4;
        private int length = 7;
        private boolean dotEnabled = true;
        private boolean outlineEnabled = true;
        private int outlineColor = 0xFF000000;
        private boolean entityReactionEnabled = true;
        private CrosshairReactionMode entityReactionMode = CrosshairReactionMode.COLOR_CHANGE;
        private int entityReactionColor = 0xFFFF4040;

        public CustomCrosshairConfig() {
            super(false);
        }

        public CrosshairPreset getPreset() {
            return this.preset == null ? CrosshairPreset.CLASSIC_CROSS : this.preset;
        }

        public void setPreset(CrosshairPreset preset) {
            this.preset = preset == null ? CrosshairPreset.CLASSIC_CROSS : preset;
        }

        public boolean isHideVanillaCrosshair() { return this.hideVanillaCrosshair; }
        public void setHideVanillaCrosshair(boolean hideVanillaCrosshair) { this.hideVanillaCrosshair = hideVanillaCrosshair; }
        public int getColor() { return this.color; }
        /**
         * Keeps the low 24 RGB bits and forces full opacity: 0x00112233 becomes 0xFF112233.
         */
        public void setColor(int color) { this.color = 0xFF000000 | (color & 0x00FFFFFF); }

        public float getAlpha() {
            // Writes back. A non-positive alpha becomes 1.0 and anything else is kept within 0.10
            // to 1.0, so 0.05 becomes 0.10.
            this.alpha = Math.clamp(this.alpha <= 0.0F ? 1.0F : this.alpha, 0.10F, 1.0F);
            return this.alpha;
        }

        public void setAlpha(float alpha) { this.alpha = Math.clamp(alpha, 0.10F, 1.0F); }

        public float getScale() {
            // Same repair pattern, with range 0.5 to 3.0.
            this.scale = Math.clamp(this.scale <= 0.0F ? 1.0F : this.scale, 0.5F, 3.0F);
            return this.scale;
        }

        public void setScale(float scale) { this.scale = Math.clamp(scale, 0.5F, 3.0F); }

        public float getThickness() {
            // Lower bound 1.0, so 0.5 becomes 1.0 and 0 also becomes 1.0.
            this.thickness = Math.clamp(this.thickness <= 0.0F ? 1.0F : this.thickness, 1.0F, 6.0F);
            return this.thickness;
        }

        public void setThickness(float thickness) { this.thickness = Math.clamp(thickness, 1.0F, 6.0F); }

        /**
         * Zero is a valid gap. Only the range 0 to 18 is enforced, so 20 becomes 18.
         */
        public int getGap() { this.gap = Math.clamp(this.gap, 0, 18); return this.gap; }
        public void setGap(int gap) { this.gap = Math.clamp(gap, 0, 18); }

        /**
         * Zero or negative becomes the default 7 rather than the minimum 1. Anything larger is
         * kept within 1 to 24.
         */
        public int getLength() { this.length = Math.clamp(this.length <= 0 ? 7 : this.length, 1, 24); return this.length; }
        public void setLength(int length) { this.length = Math.clamp(length, 1, 24); }

        public boolean isDotEnabled() { return this.dotEnabled; }
        public void setDotEnabled(boolean dotEnabled) { this.dotEnabled = dotEnabled; }
        public boolean isOutlineEnabled() { return this.outlineEnabled; }
        public void setOutlineEnabled(boolean outlineEnabled) { this.outlineEnabled = outlineEnabled; }
        public int getOutlineColor() { return this.outlineColor; }
        public void setOutlineColor(int outlineColor) { this.outlineColor = 0xFF000000 | (outlineColor & 0x00FFFFFF); }
        public boolean isEntityReactionEnabled() { return this.entityReactionEnabled; }
        public void setEntityReactionEnabled(boolean entityReactionEnabled) { this.entityReactionEnabled = entityReactionEnabled; }

        public CrosshairReactionMode getEntityReactionMode() {
            return this.entityReactionMode == null ? CrosshairReactionMode.COLOR_CHANGE : this.entityReactionMode;
        }

        public void setEntityReactionMode(CrosshairReactionMode mode) {
            this.entityReactionMode = mode == null ? CrosshairReactionMode.COLOR_CHANGE : mode;
        }

        public int getEntityReactionColor() { return this.entityReactionColor; }
        public void setEntityReactionColor(int entityReactionColor) { this.entityReactionColor = 0xFF000000 | (entityReactionColor & 0x00FFFFFF); }

        /**
         * Per-arm and shape flags. They are plain booleans with no repair, so normalize and the
         * getters leave them as stored.
         */
        private boolean verticalLineEnabled = true;
        private boolean horizontalLineEnabled = true;
        private boolean topEnabled = true;
        private boolean bottomEnabled = true;
        private boolean leftEnabled = true;
        private boolean rightEnabled = true;
        private boolean customCircleEnabled = false;

        public boolean isVerticalLineEnabled() { return this.verticalLineEnabled; }
        public void setVerticalLineEnabled(boolean value) { this.verticalLineEnabled = value; }
        public boolean isHorizontalLineEnabled() { return this.horizontalLineEnabled; }
        public void setHorizontalLineEnabled(boolean value) { this.horizontalLineEnabled = value; }
        public boolean isTopEnabled() { return this.topEnabled; }
        public void setTopEnabled(boolean value) { this.topEnabled = value; }
        public boolean isBottomEnabled() { return this.bottomEnabled; }
        public void setBottomEnabled(boolean value) { this.bottomEnabled = value; }
        public boolean isLeftEnabled() { return this.leftEnabled; }
        public void setLeftEnabled(boolean value) { this.leftEnabled = value; }
        public boolean isRightEnabled() { return this.rightEnabled; }
        public void setRightEnabled(boolean value) { this.rightEnabled = value; }
        public boolean isCustomCircleEnabled() { return this.customCircleEnabled; }
        public void setCustomCircleEnabled(boolean value) { this.customCircleEnabled = value; }

        /**
         * Restores every crosshair field to its initial value; the color comes from the classic
         * preset, passed through setColor so it is stored opaque. The enabled flag and the keyed
         * option maps inherited from ModuleConfig are kept.
         */
        public void resetCrosshairDefaults() {
            setPreset(CrosshairPreset.CLASSIC_CROSS);
            setHideVanillaCrosshair(true);
            setColor(CrosshairPreset.CLASSIC_CROSS.color());
            setAlpha(1.0F);
            setScale(1.0F);
            setThickness(1.0F);
            setGap(4);
            setLength(7);
            setDotEnabled(true);
            setOutlineEnabled(true);
            setOutlineColor(0xFF000000);
            setEntityReactionEnabled(true);
            setEntityReactionMode(CrosshairReactionMode.COLOR_CHANGE);
            setEntityReactionColor(0xFFFF4040);
            setVerticalLineEnabled(true);
            setHorizontalLineEnabled(true);
            setTopEnabled(true);
            setBottomEnabled(true);
            setLeftEnabled(true);
            setRightEnabled(true);
            setCustomCircleEnabled(false);
        }

        /**
         * Unlike the HUD classes, this is not an override of a base normalize. Fields go through
         * their setters, and zero or non-positive values are first swapped for the field defaults.
         */
        public void normalize() {
            ensureOptionMaps();
            setPreset(this.preset);
            // Zero is treated as never set and becomes opaque white. An opaque black, 0xFF000000,
            // is nonzero and stays black.
            setColor(this.color == 0 ? 0xFFFFFFFF : this.color);
            setAlpha(this.alpha <= 0.0F ? 1.0F : this.alpha);
            setScale(this.scale <= 0.0F ? 1.0F : this.scale);
            setThickness(this.thickness <= 0.0F ? 1.0F : this.thickness);
            // Gap 0 is valid, so it is only clamped.
            setGap(this.gap);
            setLength(this.length <= 0 ? 7 : this.length);
            // A zero outline color becomes opaque black. Any other value only gets its top byte
            // forced to 0xFF.
            setOutlineColor(this.outlineColor == 0 ? 0xFF000000 : this.outlineColor);
            setEntityReactionMode(this.entityReactionMode);
            // A zero reaction color falls back to the 0xFFFF4040 default from the field
            // initializer.
            setEntityReactionColor(this.entityReactionColor == 0 ? 0xFFFF4040 : this.entityReactionColor);
        }
    }
}
