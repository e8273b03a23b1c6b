package pl.elnelor.client.translation;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.concurrent.CompletableFuture;

import pl.elnelor.client.chat.ChatMessageInfo;

public interface TranslationClient {
  CompletableFuture<TranslationResult> translate(
      ChatMessageInfo message,
      String targetLanguage
  );

  /** The body read as JSON, or null when it is not JSON (a gateway's HTML error page, say). */
  static <T> T parseJsonOrNull(Gson gson, String body, Class<T> type) {
    try {
      // Gson returns null for an empty body. Malformed JSON raises JsonParseException subclasses,
      // which are caught here.
      return gson.fromJson(body, type);
    } catch (JsonParseException exception) {
      return null;
    }
  }
}
