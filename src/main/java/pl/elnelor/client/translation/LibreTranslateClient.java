/*
 * Translates a chat message through a LibreTranslate server. The trimmed text goes out as a JSON
 * POST with source "auto". The reply is checked and turned into a TranslationResult on the async
 * response path. The server address and timeout are read from the shared translator config on
 * every call. A bad address gives an already-failed future, and a network error, timeout or
 * rejected reply completes the returned future exceptionally with no exception thrown to the
 * caller.
 */
package pl.elnelor.client.translation;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import pl.elnelor.client.chat.ChatMessageInfo;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;

public final class LibreTranslateClient implements TranslationClient {
  /**
   * One Gson instance serialises every request body and parses every response, for all instances
   * of this client.
   */
  private static final Gson GSON = new Gson();

  /**
   * Created once per client instance and reused for every request it sends.
   */
  private final HttpClient httpClient = HttpClient.newHttpClient();

  @Override
  public CompletableFuture<TranslationResult> translate(
      ChatMessageInfo message,
      String targetLanguage
  ) {
    // Read on each call, so an edited URL or timeout applies from the next translation on.
    var config = BrightnessTranslatorConfigManager.getInstance().getConfig();
    // The trimmed text is sent and later compared with the reply, so surrounding whitespace cannot
    // make an echoed reply look like a translation.
    var sourceText = message.messageText().trim();
    // The record's component names become the JSON keys; "auto" leaves the source language to the
    // server, and "text" sends plain text.
    var requestBody = new LibreRequest(sourceText, "auto", targetLanguage, "text");
    HttpRequest request;
    try {
      // URI.create and HttpRequest.newBuilder throw IllegalArgumentException for a malformed or
      // non-HTTP address, and the catch below turns that into a failed future.
      request = HttpRequest.newBuilder(URI.create(config.getLibreTranslateUrl()))
          .timeout(Duration.ofMillis(config.getTimeoutMs()))
          .header("Content-Type", "application/json")
          .header("Accept", "application/json")
          .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(requestBody)))
          .build();
    } catch (IllegalArgumentException exception) {
      return CompletableFuture.failedFuture(new TranslationException("nieprawidłowy adres LibreTranslate: " + config.getLibreTranslateUrl()));
    }

    // Any received status reaches parseResponse, and an exception thrown there completes the
    // returned future exceptionally, as does a network error or timeout.
    return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
        .thenApply(response -> parseResponse(response, sourceText));
  }

  /**
   * Fails when the status is outside 200–299, when no LibreResponse could be parsed, or when the
   * body carries an error field; the server's error text is preferred. For example, a 400 with
   * {"error":"x"} throws "x", while a 500 whose body does not parse throws the HTTP-status
   * message.
   */
  private static TranslationResult parseResponse(HttpResponse<String> response, String sourceText) {
    var parsedResponse = TranslationClient.parseJsonOrNull(GSON, response.body(), LibreResponse.class);
    if (response.statusCode() < 200 || response.statusCode() >= 300
        || parsedResponse == null || parsedResponse.error() != null) {
      throw new TranslationException(parsedResponse != null && parsedResponse.error() != null
          ? parsedResponse.error()
          : "LibreTranslate zwróciło HTTP " + response.statusCode());
    }

    // A missing translatedText counts as empty, so it fails the blank check instead of causing a
    // NullPointerException.
    var translatedText = parsedResponse.translatedText() == null ? "" : parsedResponse.translatedText().trim();
    if (translatedText.isBlank()) {
      throw new TranslationException("LibreTranslate nie zwróciło tłumaczenia");
    }
    // A reply equal to the input, ignoring case, is a failure; for example, "Hello" returned for
    // "hello".
    if (translatedText.equalsIgnoreCase(sourceText)) {
      throw new TranslationException("LibreTranslate zwróciło niezmieniony tekst");
    }

    return new TranslationResult(translatedText, false);
  }

  /**
   * Renaming these components changes the request's JSON keys.
   */
  private record LibreRequest(String q, String source, String target, String format) {
  }

  private record LibreResponse(String translatedText, String error) {
  }
}
