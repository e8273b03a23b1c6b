/*
 * Sends a chat message's text to an OpenAI responses endpoint asynchronously and turns the reply
 * into a TranslationResult. translate delegates to translateReply with no extra instruction.
 * translateReply reads the API key, model and timeout from the shared config singleton on every
 * call, serializes the private request records with Gson and posts them. parseResponse then checks
 * the status and pulls out the first non-blank output_text part. Failures reach callers as an
 * exceptionally completed future, never as a thrown exception from translate itself.
 */
package pl.elnelor.client.translation;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import pl.elnelor.client.chat.ChatMessageInfo;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;

public final class OpenAITranslationClient implements TranslationClient {
  private static final Gson GSON = new Gson();
  /**
   * Read once at class load from the elnelor.openai.url system property, so setting the property
   * later has no effect.
   */
  private static final URI ENDPOINT = URI.create(System.getProperty("elnelor.openai.url", "https://api.openai.com/v1/responses"));
  /**
   * Used only as the connect timeout; each request's overall timeout comes from the config
   * instead.
   */
  private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(5);

  /**
   * One client per instance, reused for every request; HTTP/2 is preferred and java.net.http falls
   * back to HTTP/1.1 when the server lacks it.
   */
  private final HttpClient httpClient = HttpClient.newBuilder()
      .connectTimeout(REQUEST_TIMEOUT)
      .version(HttpClient.Version.HTTP_2)
      .build();

  @Override
  public CompletableFuture<TranslationResult> translate(
      ChatMessageInfo message,
      String targetLanguage
  ) {
    return translateReply(message, targetLanguage, "");
  }

  public CompletableFuture<TranslationResult> translateReply(
      ChatMessageInfo message,
      String targetLanguage,
      String userInstruction
  ) {
    var config = BrightnessTranslatorConfigManager.getInstance().getConfig();
    var apiKey = config.getOpenAIApiKey();

    // Returning a failed future instead of throwing lets callers handle a missing key on the same
    // path as HTTP errors, such as the fallback in TranslationService.
    if (apiKey.isBlank()) {
      return CompletableFuture.failedFuture(new TranslationException("uzupełnij klucz API OpenAI w ustawieniach"));
    }

    var model = config.getOpenAIModel();
    // Example: userInstruction "  be formal " yields the suffix " Additional instruction: be
    // formal"; null or blank yields nothing.
    var instructionSuffix = userInstruction == null || userInstruction.isBlank()
        ? ""
        : " Additional instruction: " + userInstruction.trim();
    // Gson uses record component names as JSON keys, so the body has model, instructions, input,
    // max_output_tokens (capping the reply at 128) and reasoning.effort.
    var requestBody = new OpenAIRequest(
        model.modelId(),
        "Translate this Minecraft chat message to ISO language '"
            + targetLanguage
            + "'. Return only the translation. Preserve names, commands, URLs, numbers and emoticons."
            + instructionSuffix,
        message.messageText().trim(),
        128,
        new Reasoning(model.reasoningEffort())
    );
    var request = HttpRequest.newBuilder(ENDPOINT)
        .timeout(Duration.ofMillis(config.getTimeoutMs()))
        .header("Authorization", "Bearer " + apiKey)
        .header("Content-Type", "application/json")
        .header("Accept", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(requestBody)))
        .build();

    // The source is trimmed exactly as the input was, so the unchanged-text check in parseResponse
    // compares like with like.
    return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
        .thenApply(response -> parseResponse(response, message.messageText().trim()));
  }

  private static TranslationResult parseResponse(HttpResponse<String> response, String sourceText) {
    // For a non-2xx status, error.message from a JSON body is preferred; a non-JSON body or
    // missing field gives the generic text with the code, e.g. 429.
    if (response.statusCode() < 200 || response.statusCode() >= 300) {
      var errorResponse = TranslationClient.parseJsonOrNull(GSON, response.body(), OpenAIErrorResponse.class);
      var message = errorResponse != null
          && errorResponse.error() != null
          && errorResponse.error().message() != null
          ? errorResponse.error().message()
          : "OpenAI zwróciło HTTP " + response.statusCode();
      // Thrown inside thenApply, so the returned future completes exceptionally with this wrapped
      // in a CompletionException.
      throw new TranslationException(message);
    }

    // A successful body that is not valid JSON makes Gson throw here, which also fails the future.
    var parsedResponse = GSON.fromJson(response.body(), OpenAIResponse.class);
    var translatedText = extractOutputText(parsedResponse);
    if (translatedText.isBlank()) {
      throw new TranslationException("OpenAI nie zwróciło tłumaczenia");
    }
    // An echo of the source, compared case-insensitively (e.g. "ok" back as "OK"), counts as
    // failure so a configured fallback can run.
    if (translatedText.equalsIgnoreCase(sourceText)) {
      throw new TranslationException("OpenAI zwróciło niezmieniony tekst");
    }

    return new TranslationResult(translatedText, false);
  }

  /**
   * Walks output items and then their content parts, skipping items with null content, and takes
   * the first output_text part whose text is non-blank, trimmed; otherwise returns "".
   */
  private static String extractOutputText(OpenAIResponse response) {
    if (response == null || response.output() == null) {
      return "";
    }

    return response.output().stream()
        .filter(item -> item.content() != null)
        .flatMap(item -> item.content().stream())
        .filter(content -> "output_text".equals(content.type()))
        .map(OutputContent::text)
        .filter(text -> text != null && !text.isBlank())
        .findFirst()
        .map(String::trim)
        .orElse("");
  }

  private record OpenAIRequest(
      String model,
      String instructions,
      String input,
      int max_output_tokens,
      Reasoning reasoning
  ) {
  }

  private record Reasoning(String effort) {
  }

  /**
   * Only the fields read here are declared; Gson ignores the other keys in the response.
   */
  private record OpenAIResponse(List<OutputItem> output) {
  }

  private record OutputItem(List<OutputContent> content) {
  }

  private record OutputContent(String type, String text) {
  }

  private record OpenAIErrorResponse(OpenAIError error) {
  }

  private record OpenAIError(String message) {
  }
}
