/*
 * Translates chat text through the MyMemory GET endpoint, which takes an explicit language pair
 * rather than detecting the source. translate derives the source from the target alone: an English
 * target is read as coming from Polish, and any other target as coming from English. translateFrom
 * lets a caller give both languages. The text and the pair are URL-encoded into the query string,
 * and the timeout comes from the shared translator config on each call. The reply is validated
 * asynchronously and becomes a TranslationResult or a thrown TranslationException.
 */
package pl.elnelor.client.translation;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import pl.elnelor.client.chat.ChatMessageInfo;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.config.TargetLanguage;

public final class MyMemoryTranslationClient implements TranslationClient {
  private static final Gson GSON = new Gson();
  /**
   * The system property elnelor.mymemory.url overrides the endpoint. It is read once when the
   * class initialises, so it must be set before first use.
   */
  private static final String ENDPOINT = System.getProperty("elnelor.mymemory.url", "https://api.mymemory.translated.net/get");

  private final HttpClient httpClient = HttpClient.newHttpClient();

  @Override
  public CompletableFuture<TranslationResult> translate(
      ChatMessageInfo message,
      String targetLanguage
  ) {
    // Only a target that fromCode maps to ENGLISH gets POLISH as source; every other target,
    // whatever fromCode returns for it, gets ENGLISH.
    var sourceLanguage = TargetLanguage.fromCode(targetLanguage) == TargetLanguage.ENGLISH
        ? TargetLanguage.POLISH
        : TargetLanguage.ENGLISH;
    return translateFrom(message, sourceLanguage.myMemoryCode(), targetLanguage);
  }

  public CompletableFuture<TranslationResult> translateFrom(
      ChatMessageInfo message,
      String sourceLanguage,
      String targetLanguage
  ) {
    var config = BrightnessTranslatorConfigManager.getInstance().getConfig();
    var sourceText = message.messageText().trim();
    // Both parts are URL-encoded, so the "|" separator and any "&", "=" or space in a message
    // cannot break the query.
    var uri = URI.create(ENDPOINT
        + "?q=" + URLEncoder.encode(sourceText, StandardCharsets.UTF_8)
        + "&langpair=" + URLEncoder.encode(sourceLanguage + "|" + targetLanguage, StandardCharsets.UTF_8));
    // If no response arrives within the configured milliseconds, the returned future completes
    // exceptionally with a timeout.
    var request = HttpRequest.newBuilder(uri)
        .timeout(Duration.ofMillis(config.getTimeoutMs()))
        .header("Accept", "application/json")
        .GET()
        .build();

    return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
        .thenApply(response -> parseResponse(response, sourceText));
  }

  private static TranslationResult parseResponse(HttpResponse<String> response, String sourceText) {
    var parsedResponse = TranslationClient.parseJsonOrNull(GSON, response.body(), MyMemoryResponse.class);
    // Both the HTTP status and the responseStatus inside the JSON must be exactly 200. The body's
    // responseDetails, when present, becomes the error message.
    if (response.statusCode() != 200 || parsedResponse == null || parsedResponse.responseStatus() != 200) {
      throw new TranslationException(parsedResponse != null && parsedResponse.responseDetails() != null
          ? parsedResponse.responseDetails()
          : "MyMemory zwróciło HTTP " + response.statusCode());
    }

    // A missing responseData or translatedText collapses to empty, which the blank check then
    // rejects.
    var translatedText = parsedResponse.responseData() == null || parsedResponse.responseData().translatedText() == null
        ? ""
        : parsedResponse.responseData().translatedText().trim();
    if (translatedText.isBlank()) {
      throw new TranslationException("MyMemory nie zwróciło tłumaczenia");
    }
    // An echo of the input, ignoring case, is rejected just like an empty reply.
    if (translatedText.equalsIgnoreCase(sourceText)) {
      throw new TranslationException("MyMemory zwróciło niezmieniony tekst");
    }

    return new TranslationResult(translatedText, false);
  }

  /**
   * responseStatus is a primitive int, so a body without it gets Gson's default of 0 and fails the
   * 200 check.
   */
  private record MyMemoryResponse(ResponseData responseData, int responseStatus, String responseDetails) {
  }

  private record ResponseData(String translatedText) {
  }
}
