package pl.elnelor.client.translation;

import java.util.concurrent.CompletableFuture;

import pl.elnelor.client.chat.ChatMessageInfo;

public interface TranslationClient {
  CompletableFuture<TranslationResult> translate(
      ChatMessageInfo message,
      String targetLanguage
  );
}
