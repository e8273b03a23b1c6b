/*
 * Looks up config-screen strings in per-language JSON resources and caches each language's map on
 * first request.
 */
package pl.elnelor.client.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_2561;

public final class ConfigTranslations {
    private static final Gson GSON = new Gson();
    private static final Map<TargetLanguage, Map<String, String>> TRANSLATIONS = new EnumMap<>(TargetLanguage.class);

    private ConfigTranslations() {
    }

    /**
     * A key missing from the chosen language falls back to English, then to the key itself. With
     * arguments, the value is used as a format string, so "Gap: %d" with 4 gives "Gap: 4".
     */
    public static class_2561 text(TargetLanguage language, String key, Object... args) {
        String value = translations(language).get(key);
        if (value == null) {
            value = translations(TargetLanguage.ENGLISH).getOrDefault(key, key);
        }
        return class_2561.method_43470(args.length == 0 ? value : value.formatted(args));
    }

    private static Map<String, String> translations(TargetLanguage language) {
        return TRANSLATIONS.computeIfAbsent(language, ConfigTranslations::load);
    }

    /**
     * A missing resource or any read or parse failure gives an empty immutable map. That map is
     * cached, so the language is not retried and every lookup for it falls through to English.
     */
    private static Map<String, String> load(TargetLanguage language) {
        String path = "/assets/elnelor/lang/" + language.resourceCode() + ".json";
        try (InputStream stream = ConfigTranslations.class.getResourceAsStream(path)) {
            if (stream == null) {
                return Map.of();
            }
            return GSON.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (IOException | RuntimeException exception) {
            return Map.of();
        }
    }
}
