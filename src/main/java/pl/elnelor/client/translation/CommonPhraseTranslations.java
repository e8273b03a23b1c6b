/*
 * Looks up a fixed set of short chat phrases and returns the same row's phrase in another
 * language.
 */
package pl.elnelor.client.translation;

import java.util.Locale;
import java.util.Optional;

import pl.elnelor.client.config.TargetLanguage;

public final class CommonPhraseTranslations {
  // Columns follow TargetLanguage: pl, en, de, es, fr, uk
  private static final String[][] PHRASES = {
      {"cześć", "hi", "hallo", "hola", "salut", "привіт"},
      {"dzień dobry", "good morning", "guten Morgen", "buenos días", "bonjour", "доброго ранку"},
      {"dobranoc", "good night", "gute Nacht", "buenas noches", "bonne nuit", "на добраніч"},
      {"do zobaczenia", "see you", "bis bald", "hasta luego", "à plus", "до зустрічі"},
      {"jak się masz", "how are you", "wie geht's", "cómo estás", "comment ça va", "як справи"},
      {"dzięki", "thanks", "danke", "gracias", "merci", "дякую"},
      {"dziękuję bardzo", "thank you very much", "vielen Dank", "muchas gracias", "merci beaucoup", "щиро дякую"},
      {"przepraszam", "sorry", "Entschuldigung", "lo siento", "désolé", "вибач"},
      {"tak", "yes", "ja", "sí", "oui", "так"},
      {"nie", "no", "nein", "no", "non", "ні"},
      {"dobra gra", "good game", "gutes Spiel", "buen juego", "bien joué", "гарна гра"},
      {"pomocy", "help", "Hilfe", "ayuda", "à l'aide", "допоможіть"},
      {"witaj", "welcome", "willkommen", "bienvenido", "bienvenue", "ласкаво просимо"}
  };

  private CommonPhraseTranslations() {
  }

  public static Optional<String> find(String text, TargetLanguage source, TargetLanguage target) {
    var phrase = normalize(text);
    for (var row : PHRASES) {
      // Columns are picked by ordinal, so the TargetLanguage order must match the column order.
      // The first matching row wins: English "no" hits the nie row, and "Dzięki!" from POLISH to
      // ENGLISH normalizes to "dzięki" and returns "thanks".
      if (normalize(row[source.ordinal()]).equals(phrase)) {
        return Optional.of(row[target.ordinal()]);
      }
    }
    return Optional.empty();
  }

  private static String normalize(String text) {
    // Only the listed punctuation is removed and only outer spaces are trimmed, so "jak  się masz"
    // with two spaces finds nothing. The result keeps the table's casing, for example
    // "Entschuldigung".
    return text.toLowerCase(Locale.ROOT).replaceAll("[!?.,¿¡]", "").trim();
  }
}
