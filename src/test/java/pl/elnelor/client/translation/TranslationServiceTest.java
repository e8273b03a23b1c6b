/*
 * Runs TranslationService against local HTTP servers that translate word by word from a small
 * glossary, and also tests the offline mock table, the language detector and how the config
 * manager stores the OpenAI key. Each service test first sets engine, fallback and cache on the
 * one shared config singleton through config(), so values left by an earlier test do not decide
 * the outcome; the key is cleared after every test. Requests return CompletableFutures:
 * translate() waits for the result, and failure() unwraps the cause of a failed one, so assertions
 * compare TranslationResult values or the engine's own exception. Servers are started before the
 * calls and stopped afterwards, which frees fixed ports that later tests reuse.
 */
package pl.elnelor.client.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static pl.elnelor.client.config.TargetLanguage.ENGLISH;
import static pl.elnelor.client.config.TargetLanguage.FRENCH;
import static pl.elnelor.client.config.TargetLanguage.GERMAN;
import static pl.elnelor.client.config.TargetLanguage.POLISH;
import static pl.elnelor.client.config.TargetLanguage.SPANISH;
import static pl.elnelor.client.config.TargetLanguage.UKRAINIAN;

import java.net.ConnectException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.server.LibreTranslateServer;
import standin.server.MyMemoryServer;
import standin.server.OpenAIServer;

import pl.elnelor.client.chat.ChatMessageInfo;
import pl.elnelor.client.config.BrightnessTranslatorConfig;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.config.TranslationEngine;

class TranslationServiceTest {
    /**
     * The exact error the OpenAI path must fail with when its key is empty; the fallback test
     * expects it both with fallback off and when the offline table has no answer either.
     */
    private static final String NO_KEY = "uzupełnij klucz API OpenAI w ustawieniach";
    /**
     * The word map the local servers use; word by word, 'good evening' becomes 'gut Abend', the
     * result every engine assertion expects.
     */
    private static final Map<String, String> GLOSSARY = Map.of("good", "gut", "evening", "Abend");

    // The same clients as ElneLorClient builds its service with; a fresh one per test keeps the cache to the test.
    private final TranslationService service = new TranslationService(new MockTranslationService(),
            new MyMemoryTranslationClient(), new OpenAITranslationClient(), new LibreTranslateClient());

    /**
     * The config is a singleton shared by every test, and config() does not reset the key, so a
     * key such as 'sk-test' would otherwise let OpenAI succeed in a later test that expects the
     * no-key error.
     */
    @AfterEach
    void forgetKey() {
        BrightnessTranslatorConfigManager.getInstance().getConfig().setOpenAIApiKey("");
    }

    @Test
    void eachEngineTranslatesThroughItsService() throws Exception {
        MyMemoryServer myMemory = new MyMemoryServer(GLOSSARY);
        LibreTranslateServer libre = new LibreTranslateServer(GLOSSARY);
        OpenAIServer openAI = new OpenAIServer(GLOSSARY);
        // MyMemory and OpenAI listen on fixed ports 18081 and 18082 that the test never hands to
        // their clients, while LibreTranslate takes a free port (0) and its returned base URL
        // reaches the client through the config.
        myMemory.start(18081);
        String libreUrl = libre.start(0) + "/translate";
        openAI.start(18082);
        try {
            BrightnessTranslatorConfig config = config(TranslationEngine.MY_MEMORY, false, false);
            // The false flag marks an answer that came from a server; the MOCK answer below
            // carries true.
            assertEquals(new TranslationResult("gut Abend", false), translate("good evening", "de"));
            config.setTranslationEngine(TranslationEngine.LIBRE_TRANSLATE);
            config.setLibreTranslateUrl(libreUrl);
            assertEquals(new TranslationResult("gut Abend", false), translate("good evening", "de"));
            config.setTranslationEngine(TranslationEngine.OPENAI);
            // OpenAI fails with NO_KEY when the key is empty, so a key must be set before this
            // call; forgetKey() clears it again.
            config.setOpenAIApiKey("sk-test");
            assertEquals(new TranslationResult("gut Abend", false), translate("good evening", "de"));
            config.setTranslationEngine(TranslationEngine.MOCK);
            // MOCK needs no server and answers from its own table: 'Thanks!' gives 'danke', just
            // as 'thanks' does in the fallback test.
            assertEquals(new TranslationResult("danke", true), translate("Thanks!", "de"));
        } finally {
            myMemory.stop();
            libre.stop();
            openAI.stop();
        }
    }

    @Test
    void aFailingEngineFallsBackOfflineOnlyWhenAllowedAndKeepsItsOwnError() throws Exception {
        // Fallback off and no key: the OpenAI request itself must fail, and failure() returns its
        // cause carrying the NO_KEY message.
        config(TranslationEngine.OPENAI, false, false).setOpenAIApiKey("");
        assertEquals(NO_KEY, failure(service.translate(message("thanks"), "de")).getMessage());
        // Same empty key, fallback on: 'thanks' is in the offline table, so the answer comes from
        // there with the true flag instead of the error.
        config(TranslationEngine.OPENAI, true, false);
        assertEquals(new TranslationResult("danke", true), translate("thanks", "de"));
        // The offline table has no answer either: the engine's error, not the fallback's
        assertEquals(NO_KEY, failure(service.translate(message("good evening"), "de")).getMessage());
    }

    @Test
    void theCacheAnswersARepeatWithoutARequest() throws Exception {
        LibreTranslateServer libre = new LibreTranslateServer(GLOSSARY);
        // Cache on, so the first answer is stored in this test's own service.
        BrightnessTranslatorConfig config = config(TranslationEngine.LIBRE_TRANSLATE, false, true);
        config.setLibreTranslateUrl(libre.start(0) + "/translate");
        TranslationResult first = translate("good evening", "de");
        // With the server gone, the repeat on the next line can only be answered from the cache;
        // an equal result shows no request was needed.
        libre.stop();
        assertEquals(first, translate("good evening", "de"));
        // With the cache off, the same text goes to the stopped server, and the refused connection
        // surfaces as the future's cause.
        config.setCacheEnabled(false);
        assertInstanceOf(ConnectException.class, failure(service.translate(message("good evening"), "de")));
    }

    @Test
    void aReplyWithNoOfflinePhraseGoesToTheEngine() throws Exception {
        MyMemoryServer myMemory = new MyMemoryServer(Map.of("dobry", "good", "wieczór", "evening"));
        myMemory.start(18081);
        try {
            config(TranslationEngine.MY_MEMORY, false, true);
            // The false flag shows the engine supplied this answer, not the offline table.
            assertEquals(new TranslationResult("good evening", false),
                    service.translateReply("dobry wieczór", "", POLISH, ENGLISH).get(5, TimeUnit.SECONDS));
        } finally {
            myMemory.stop();
        }
    }

    @Test
    void detectorReadsTheLettersElseTheReadersLanguage() {
        // In these cases a telling letter decides the language whatever the arguments: Cyrillic
        // gives UKRAINIAN, ę POLISH, ü or ß GERMAN, ¿ SPANISH, é FRENCH.
        assertEquals(UKRAINIAN, MessageLanguageDetector.detect("Привіт", POLISH, ENGLISH));
        assertEquals(POLISH, MessageLanguageDetector.detect("Dzięki", GERMAN, ENGLISH));
        assertEquals(GERMAN, MessageLanguageDetector.detect("Grüße", POLISH, ENGLISH));
        assertEquals(SPANISH, MessageLanguageDetector.detect("¿Qué tal?", POLISH, ENGLISH));
        assertEquals(FRENCH, MessageLanguageDetector.detect("désolé", POLISH, ENGLISH));
        // Plain ASCII text gets the second argument unless it equals the third, and then the
        // expected answer switches: ENGLISH, ENGLISH gives POLISH and POLISH, POLISH gives
        // ENGLISH.
        assertEquals(GERMAN, MessageLanguageDetector.detect("good game", GERMAN, ENGLISH));
        assertEquals(POLISH, MessageLanguageDetector.detect("good game", ENGLISH, ENGLISH));
        assertEquals(ENGLISH, MessageLanguageDetector.detect("dobra gra", POLISH, POLISH));
    }

    @Test
    void theApiKeyIsReadBackFromItsFileAndALegacyKeyMovesOutOfTheJson() throws Exception {
        BrightnessTranslatorConfigManager manager = BrightnessTranslatorConfigManager.getInstance();
        Path dir = FabricLoader.getInstance().getConfigDir();
        Path json = dir.resolve("elnelor-translator.json");
        Path keyFile = dir.resolve("elnelor-openai.key");
        try {
            manager.getConfig().setOpenAIApiKey("sk-kept");
            // Save followed by load must round-trip the key through its own file.
            manager.save();
            manager.load();
            assertEquals("sk-kept", manager.getConfig().getOpenAIApiKey());
            manager.getConfig().setOpenAIApiKey("");
            // Saving an empty key removes the key file, so the file that exists at the end of the
            // legacy step below can only have been written by load().
            manager.save();
            assertFalse(Files.exists(keyFile));

            // Rewrites the saved JSON with the key inside it, as a config that still keeps the key
            // in the JSON would look.
            var legacy = JsonParser.parseString(Files.readString(json)).getAsJsonObject();
            legacy.addProperty("openAIApiKey", "sk-legacy");
            Files.writeString(json, legacy.toString());
            // load() must take the key from the JSON, write it to the key file and rewrite the
            // JSON without it; the three assertions check one part each.
            manager.load();
            assertEquals("sk-legacy", manager.getConfig().getOpenAIApiKey());
            assertEquals("sk-legacy", Files.readString(keyFile));
            assertFalse(Files.readString(json).contains("sk-legacy"));
        } finally {
            manager.getConfig().setOpenAIApiKey("");
            manager.save();
        }
    }

    /**
     * Sets engine, fallback and cache on the shared config every time, so earlier tests' values do
     * not carry over; it returns the config for extra settings such as a URL or a key.
     */
    private static BrightnessTranslatorConfig config(TranslationEngine engine, boolean fallback, boolean cache) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        config.setTranslationEngine(engine);
        config.setFallbackTranslation(fallback);
        config.setCacheEnabled(cache);
        return config;
    }

    /**
     * For example, message("thanks") gives ("<Alex> thanks", Optional.of("Alex"), "thanks").
     */
    private static ChatMessageInfo message(String text) {
        return new ChatMessageInfo("<Alex> " + text, Optional.of("Alex"), text);
    }

    /**
     * Waits at most 5 seconds: a slower answer throws TimeoutException, and a failed future throws
     * ExecutionException; either one fails the test.
     */
    private TranslationResult translate(String text, String target) throws Exception {
        return service.translate(message(text), target).get(5, TimeUnit.SECONDS);
    }

    /**
     * Passes only if the future fails within 5 seconds, and returns the underlying exception so a
     * test can check its message or type, such as NO_KEY or ConnectException.
     */
    private static Throwable failure(CompletableFuture<TranslationResult> future) {
        return assertThrows(ExecutionException.class, () -> future.get(5, TimeUnit.SECONDS)).getCause();
    }
}
