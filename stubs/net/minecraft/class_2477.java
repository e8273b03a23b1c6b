// Stand-in for Minecraft's class_2477 (Language): the mod's en_us.json from the classpath plus the few vanilla keys it uses.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static final Map<String, String> VANILLA = Map.of(
            "gui.cancel", "Cancel",
            "options.on", "ON",
            "options.off", "OFF",
            "entity.minecraft.zombie", "Zombie",
            "effect.minecraft.hunger", "Hunger",
            "effect.minecraft.speed", "Speed");
    /**
     * Built once at class load from six vanilla keys and the mod's en_us.json, which overrides
     * them; the game's Language is replaced on each resource reload and holds every key.
     */
    private static final class_2477 instance = load();

    private final Map<String, String> translations;

    public class_2477(Map<String, String> translations) {
        this.translations = translations;
    }

    public static class_2477 method_10517() {
        return instance;
    }

    public String get(String key) {
        return translations.getOrDefault(key, key);
    }

    private static class_2477 load() {
        Map<String, String> translations = new HashMap<>(VANILLA);
        try (InputStream in = class_2477.class.getResourceAsStream("/assets/elnelor/lang/en_us.json")) {
            if (in != null) {
                Map<String, String> own = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
                translations.putAll(own);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new class_2477(translations);
    }
}
