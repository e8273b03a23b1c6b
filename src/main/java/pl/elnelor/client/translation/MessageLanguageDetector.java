/*
 * Guesses a message's language from its letters: any Cyrillic character means UKRAINIAN, then
 * accented letters pick Polish, German, Spanish or French, in that order.
 */
package pl.elnelor.client.translation;

import java.util.Locale;

import pl.elnelor.client.config.TargetLanguage;

public final class MessageLanguageDetector {
  private MessageLanguageDetector() {
  }

  public static TargetLanguage detect(
      String text,
      TargetLanguage configuredLanguage,
      TargetLanguage replyTarget
  ) {
    // The text is lowercased first so capitals such as Ł match the lowercase sets.
    var lower = text.toLowerCase(Locale.ROOT);
    if (lower.chars().anyMatch(c -> Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CYRILLIC)) {
      return TargetLanguage.UKRAINIAN;
    }
    // Order decides mixed text: a message with both ł and ü is POLISH.
    if (containsAny(lower, "ąćęłńśźż")) {
      return TargetLanguage.POLISH;
    }
    if (containsAny(lower, "äöüß")) {
      return TargetLanguage.GERMAN;
    }
    if (containsAny(lower, "ñ¿¡áíóú")) {
      return TargetLanguage.SPANISH;
    }
    if (containsAny(lower, "çàâéèêëîïôùûœ")) {
      return TargetLanguage.FRENCH;
    }
    // Plain letters: the reader's own language, unless that is where the reply goes
    if (configuredLanguage != replyTarget) {
      return configuredLanguage;
    }
    // For example, configured ENGLISH with reply ENGLISH gives POLISH, and configured GERMAN with
    // reply GERMAN gives ENGLISH.
    return replyTarget == TargetLanguage.ENGLISH ? TargetLanguage.POLISH : TargetLanguage.ENGLISH;
  }

  private static boolean containsAny(String text, String letters) {
    return text.chars().anyMatch(c -> letters.indexOf(c) >= 0);
  }
}
