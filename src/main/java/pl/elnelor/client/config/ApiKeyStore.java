/*
 * Reads and writes a single file, elnelor-openai.key, inside the given config folder.
 */
package pl.elnelor.client.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** Keeps the OpenAI API key in its own file, out of the translator's JSON config. */
public final class ApiKeyStore {
    private final Path keyPath;

    public ApiKeyStore(Path configDir) {
        this.keyPath = configDir.resolve("elnelor-openai.key");
    }

    public String load() throws IOException {
        // A missing file gives the empty default. Stored text is trimmed, so a trailing newline is
        // dropped.
        return Files.exists(keyPath) ? Files.readString(keyPath, StandardCharsets.UTF_8).trim() : "";
    }

    public void save(String apiKey) throws IOException {
        // A null or blank key deletes the file instead of writing it.
        if (apiKey == null || apiKey.isBlank()) {
            Files.deleteIfExists(keyPath);
            return;
        }
        Files.writeString(keyPath, apiKey.trim(), StandardCharsets.UTF_8);
    }
}
