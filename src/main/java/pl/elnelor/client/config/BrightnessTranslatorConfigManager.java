/*
 * Keeps one shared translator configuration, read from and written to JSON in the Fabric config
 * directory. load picks a source file with findSourcePath, parses it with Gson, passes every value
 * back through its setter, merges the API key, then calls save. save writes the key to ApiKeyStore
 * and the rest as pretty JSON to configPath. load and reset replace config with a new object, so
 * an earlier getConfig result keeps the old one.
 */
package pl.elnelor.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BrightnessTranslatorConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bright Client/TranslatorConfig");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final BrightnessTranslatorConfigManager INSTANCE = new BrightnessTranslatorConfigManager();
    private final Path configPath = FabricLoader.getInstance().getConfigDir().resolve("elnelor-translator.json");
    private final Path legacyConfigPath = FabricLoader.getInstance().getConfigDir().resolve("elnelor.json");
    private final Path transitionalConfigPath = FabricLoader.getInstance().getConfigDir().resolve("elnelor.json");
    private final ApiKeyStore apiKeyStore = new ApiKeyStore(FabricLoader.getInstance().getConfigDir());
    private BrightnessTranslatorConfig config = new BrightnessTranslatorConfig();

    private BrightnessTranslatorConfigManager() {
    }

    public static BrightnessTranslatorConfigManager getInstance() {
        return INSTANCE;
    }

    public BrightnessTranslatorConfig getConfig() {
        return config;
    }

    /**
     * When no source file exists, defaults are written out instead. A read or parse failure,
     * including JSON that is not an object, is logged and leaves defaults in memory without
     * saving.
     */
    public void load() {
        Path sourcePath = findSourcePath();
        if (!Files.exists(sourcePath)) {
            save();
            return;
        }

        try {
            String configJson = Files.readString(sourcePath, StandardCharsets.UTF_8);
            JsonObject rawConfig = JsonParser.parseString(configJson).getAsJsonObject();
            // The key is read from the raw JSON so it survives when ApiKeyStore returns a blank
            // key. A missing or JSON-null field gives an empty string.
            String legacyApiKey = rawConfig.has("openAIApiKey") && !rawConfig.get("openAIApiKey").isJsonNull()
                    ? rawConfig.get("openAIApiKey").getAsString() : "";
            BrightnessTranslatorConfig loaded = GSON.fromJson(configJson, BrightnessTranslatorConfig.class);
            config = loaded == null ? new BrightnessTranslatorConfig() : loaded;
            // Each value goes back through its own setter, so whatever a setter enforces also
            // applies to values read from disk.
            config.setButtonGap(config.getButtonGap());
            config.setTimeoutMs(config.getTimeoutMs());
            config.setButtonTheme(config.getButtonTheme());
            config.setTargetLanguage(config.getTargetLanguage());
            config.setTranslationColor(config.getTranslationColor());
            // MOCK is never kept across a load: it becomes MY_MEMORY.
            if (config.getTranslationEngine() == TranslationEngine.MOCK) {
                config.setTranslationEngine(TranslationEngine.MY_MEMORY);
            } else {
                config.setTranslationEngine(config.getTranslationEngine());
            }
            config.setOpenAIModel(config.getOpenAIModel());
            String storedApiKey = apiKeyStore.load();
            config.setOpenAIApiKey(storedApiKey.isBlank() ? legacyApiKey : storedApiKey);
            config.setLibreTranslateUrl(config.getLibreTranslateUrl());
            // Saving rewrites the merged result to configPath, so data read from an older file
            // name ends up under the current name.
            save();
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Nie udało się odczytać konfiguracji {}", sourcePath, exception);
            config = new BrightnessTranslatorConfig();
        }
    }

    public void save() {
        try {
            Files.createDirectories(configPath.getParent());
            // The key is stored before the JSON is written. An IOException from either step is
            // only logged.
            apiKeyStore.save(config.getOpenAIApiKey());
            try (Writer writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            LOGGER.error("Nie udało się zapisać konfiguracji {}", configPath, exception);
        }
    }

    public void reset() {
        config = new BrightnessTranslatorConfig();
        save();
    }

    /**
     * The current file is preferred, then the older name. The transitional file counts only if it
     * parses as an object with one of the listed translator fields. Otherwise configPath is
     * returned even when absent, which makes load write defaults.
     */
    private Path findSourcePath() {
        if (Files.exists(configPath)) {
            return configPath;
        }
        if (Files.exists(legacyConfigPath)) {
            return legacyConfigPath;
        }
        if (Files.exists(transitionalConfigPath)) {
            try {
                var json = JsonParser.parseString(Files.readString(transitionalConfigPath, StandardCharsets.UTF_8)).getAsJsonObject();
                if (json.has("translationEngine") || json.has("targetLanguage") || json.has("showTranslateButton")) {
                    return transitionalConfigPath;
                }
            } catch (IOException | RuntimeException exception) {
                LOGGER.warn("Nie udało się sprawdzić przejściowej konfiguracji {}", transitionalConfigPath, exception);
            }
        }
        return configPath;
    }
}
