/*
 * Routes a chat message to the translation engine chosen in the shared config, optionally falling
 * back to the mock client when the engine fails. translate keys an LRU cache on engine, model,
 * source and target language and trimmed text, returning hits at once and storing results after
 * the future completes. translateReply first tries CommonPhraseTranslations offline, then calls
 * the engine directly, with no cache. The config is read again on each call, so engine changes
 * apply to the next request.
 */
package pl.elnelor.client.translation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import pl.elnelor.client.chat.ChatMessageInfo;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.config.TargetLanguage;
import pl.elnelor.client.config.TranslationEngine;

public final class TranslationService {
  private static final int MAX_CACHE_ENTRIES = 256;

  private final TranslationClient mockClient;
  private final MyMemoryTranslationClient myMemoryClient;
  private final OpenAITranslationClient openAIClient;
  private final TranslationClient libreTranslateClient;
  /**
   * Access order (the true flag) makes get move an entry to the end, so removeEldestEntry drops
   * the least recently used once a 257th entry is added. Because get also changes the map, each
   * read and write is synchronized on it.
   */
  private final Map<CacheKey, TranslationResult> cache = new LinkedHashMap<>(
      MAX_CACHE_ENTRIES,
      0.75f,
      true
  ) {
    @Override
    protected boolean removeEldestEntry(Map.Entry<CacheKey, TranslationResult> eldest) {
      return size() > MAX_CACHE_ENTRIES;
    }
  };

  /**
   * The mock client also serves as the local fallback for every other engine.
   */
  public TranslationService(
      TranslationClient mockClient,
      MyMemoryTranslationClient myMemoryClient,
      OpenAITranslationClient openAIClient,
      TranslationClient libreTranslateClient
  ) {
    this.mockClient = mockClient;
    this.myMemoryClient = myMemoryClient;
    this.openAIClient = openAIClient;
    this.libreTranslateClient = libreTranslateClient;
  }

  public CompletableFuture<TranslationResult> translateReply(
      String text,
      String instruction,
      TargetLanguage sourceLanguage,
      TargetLanguage targetLanguage
  ) {
    var config = BrightnessTranslatorConfigManager.getInstance().getConfig();
    // A phrase hit completes immediately, without a network call.
    var offline = CommonPhraseTranslations.find(text, sourceLanguage, targetLanguage);
    if (offline.isPresent()) {
      return CompletableFuture.completedFuture(new TranslationResult(offline.get(), false));
    }
    var message = new ChatMessageInfo(text, java.util.Optional.empty(), text);
    // Only MY_MEMORY gets an explicit source code and only OPENAI gets the user instruction; any
    // unlisted engine goes to the mock client, which here is still wrapped by the fallback.
    CompletableFuture<TranslationResult> result = config.getTranslationEngine() == TranslationEngine.MY_MEMORY
        ? myMemoryClient.translateFrom(
            message,
            sourceLanguage.myMemoryCode(),
            targetLanguage.code()
        )
        : config.getTranslationEngine() == TranslationEngine.OPENAI
        ? openAIClient.translateReply(message, targetLanguage.code(), instruction)
        : config.getTranslationEngine() == TranslationEngine.LIBRE_TRANSLATE ? libreTranslateClient.translate(message, targetLanguage.code()) : mockClient.translate(message, targetLanguage.code());
    return withLocalFallback(result, message, targetLanguage.code(), config.isFallbackTranslation());
  }

  public CompletableFuture<TranslationResult> translate(
      ChatMessageInfo message,
      String targetLanguage
  ) {
    var config = BrightnessTranslatorConfigManager.getInstance().getConfig();
    var engine = config.getTranslationEngine();
    var sourceLanguage = sourceLanguageFor(engine, targetLanguage);
    // The OpenAI model id is part of the key for every engine, so changing the model also
    // separates cache entries for other engines.
    var cacheKey = new CacheKey(
        engine,
        config.getOpenAIModel().modelId(),
        sourceLanguage,
        targetLanguage,
        message.messageText().trim()
    );
    // With caching off, both the lookup and the later store are skipped.
    if (config.isCacheEnabled()) {
      TranslationResult cached;
      synchronized (cache) {
        cached = cache.get(cacheKey);
      }
      if (cached != null) {
        return CompletableFuture.completedFuture(cached);
      }
    }
    CompletableFuture<TranslationResult> result;
    // MOCK is not wrapped, since its fallback would be itself.
    if (engine == TranslationEngine.MOCK) {
      result = mockClient.translate(message, targetLanguage);
    } else if (engine == TranslationEngine.MY_MEMORY) {
      result = withLocalFallback(myMemoryClient.translate(message, targetLanguage), message, targetLanguage, config.isFallbackTranslation());
    } else if (engine == TranslationEngine.OPENAI) {
      result = withLocalFallback(openAIClient.translate(message, targetLanguage), message, targetLanguage, config.isFallbackTranslation());
    } else {
      result = withLocalFallback(libreTranslateClient.translate(message, targetLanguage), message, targetLanguage, config.isFallbackTranslation());
    }
    // thenApply runs only on success, so failures are never cached; fallback results are skipped
    // (except under MOCK) so a later call retries the real engine.
    return result.thenApply(translationResult -> {
      if (config.isCacheEnabled() && (engine == TranslationEngine.MOCK || !translationResult.fallback())) {
        synchronized (cache) {
          cache.put(cacheKey, translationResult);
        }
      }
      return translationResult;
    });
  }

  /**
   * When enabled and the primary fails, the mock result replaces it; if the mock also fails, the
   * future fails with the primary's unwrapped cause rather than the mock's error.
   */
  private CompletableFuture<TranslationResult> withLocalFallback(CompletableFuture<TranslationResult> primary, ChatMessageInfo message, String targetLanguage, boolean enabled) {
    return !enabled
        ? primary
        : primary.exceptionallyCompose(error -> mockClient.translate(message, targetLanguage).exceptionally(fallbackError -> {
      throw new java.util.concurrent.CompletionException(unwrap(error));
    }));
  }

  /**
   * Strips nested CompletionException or ExecutionException layers while a cause exists, e.g.
   * CompletionException(TranslationException) becomes the TranslationException.
   */
  private static Throwable unwrap(Throwable throwable) {
    var current = throwable;
    while ((current instanceof java.util.concurrent.CompletionException
        || current instanceof java.util.concurrent.ExecutionException)
        && current.getCause() != null) {
      current = current.getCause();
    }
    return current;
  }

  /**
   * Every engine but MY_MEMORY gets "auto"; MY_MEMORY assumes Polish when the target is English
   * and English for any other target.
   */
  private static String sourceLanguageFor(TranslationEngine engine, String targetLanguage) {
    if (engine != TranslationEngine.MY_MEMORY) {
      return "auto";
    }
    var target = TargetLanguage.fromCode(targetLanguage);
    return target == TargetLanguage.ENGLISH
        ? TargetLanguage.POLISH.myMemoryCode()
        : TargetLanguage.ENGLISH.myMemoryCode();
  }

  /**
   * Record equality over all five components lets equal keys match in the hash-based cache.
   */
  private record CacheKey(
      TranslationEngine engine,
      String model,
      String sourceLanguage,
      String targetLanguage,
      String sourceText
  ) {
  }
}
