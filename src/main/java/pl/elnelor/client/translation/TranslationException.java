/*
 * Unchecked exception carrying only a message, raised for translation failures.
 */
package pl.elnelor.client.translation;

public final class TranslationException extends RuntimeException {
  public TranslationException(String message) {
    super(message);
  }
}
