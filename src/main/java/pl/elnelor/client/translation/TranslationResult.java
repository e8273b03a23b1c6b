/*
 * Immutable translation outcome: non-blank translated text plus a flag marking it as a fallback
 * result.
 */
package pl.elnelor.client.translation;

public record TranslationResult(String translatedText, boolean fallback) {
  public TranslationResult {
    if (translatedText == null || translatedText.isBlank()) {
      throw new IllegalArgumentException("Translated text cannot be blank");
    }
  }
}
