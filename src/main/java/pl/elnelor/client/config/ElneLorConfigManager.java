/*
 * Keeps one shared configuration object and moves it between memory and a pretty-printed UTF-8
 * JSON file, elnelor.json, in the Fabric config directory. Until load runs, getConfig returns a
 * fresh default config. Each path through load ends in save, which normalizes the config before
 * writing it, so the file on disk always reflects what load settled on.
 */
package pl.elnelor.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ElneLorConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bright Client/Config");
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();
    /**
     * Created when the class is initialized, so the config path is resolved on first use of the
     * class.
     */
    private static final ElneLorConfigManager INSTANCE = new ElneLorConfigManager();

    private final Path configPath;
    private ElneLorConfig config;

    private ElneLorConfigManager() {
        this.configPath = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("elnelor.json");
        this.config = new ElneLorConfig();
    }

    public static ElneLorConfigManager getInstance() {
        return INSTANCE;
    }

    public ElneLorConfig getConfig() {
        return config;
    }

    public void load() {
        if (!Files.exists(configPath)) {
            // A missing file is created at once from the defaults.
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
            ElneLorConfig loaded = GSON.fromJson(reader, ElneLorConfig.class);
            // Gson returns null for an empty file, which is then handled like a missing one.
            config = loaded == null ? new ElneLorConfig() : loaded;
            config.normalize();
            // Rewrites the file so the normalized values are on disk.
            save();
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Nie udało się odczytać konfiguracji {}", configPath, exception);
            backupBrokenConfig();
            config = new ElneLorConfig();
            save();
        }
    }

    public void save() {
        config.normalize();
        try {
            Files.createDirectories(configPath.getParent());
            try (Writer writer = Files.newBufferedWriter(configPath, StandardCharsets.UTF_8)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException exception) {
            LOGGER.error("Nie udało się zapisać konfiguracji {}", configPath, exception);
        }
    }

    public void reset() {
        config = new ElneLorConfig();
        save();
    }

    private void backupBrokenConfig() {
        if (!Files.exists(configPath)) {
            return;
        }

        // The backup is named elnelor.json.broken; an older backup with that name is replaced.
        Path backupPath = configPath.resolveSibling(configPath.getFileName() + ".broken");
        try {
            Files.move(configPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException moveException) {
            LOGGER.warn("Nie udało się utworzyć kopii uszkodzonej konfiguracji {}", backupPath, moveException);
        }
    }
}
