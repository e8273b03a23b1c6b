/*
 * Finds the message among the common phrases, trying each language as the source, and returns the
 * phrase in the requested target.
 */
package pl.elnelor.client.translation;

import java.util.concurrent.CompletableFuture;

import pl.elnelor.client.chat.ChatMessageInfo;
import pl.elnelor.client.config.TargetLanguage;

/** The offline engine: translates common phrases and marks the result as a fallback. */
public final class MockTranslationService implements TranslationClient {
  @Override
  public CompletableFuture<TranslationResult> translate(
      ChatMessageInfo message,
      String targetLanguage
  ) {
    var target = TargetLanguage.fromCode(targetLanguage);
    for (var source : TargetLanguage.values()) {
      var translated = CommonPhraseTranslations.find(message.messageText(), source, target);
      // Sources are tried in TargetLanguage order, and a match in the target's own column is
      // ignored. For example, "merci" to ENGLISH matches under FRENCH and returns "thanks".
      if (source != target && translated.isPresent()) {
        return CompletableFuture.completedFuture(new TranslationResult(translated.get(), true));
      }
    }
    return CompletableFuture.failedFuture(new TranslationException("brak tłumaczenia offline"));
  }
}
