// Stand-in for the host platform's language detector: tells English text by its common function words; other languages are not detected.
package com.intellij.grazie.detection;

import ai.grazie.nlp.langs.Language;

import java.util.Locale;
import java.util.Set;

public final class LangDetector {
  private static final Set<String> ENGLISH_WORDS = Set.of(
    "the", "a", "an", "and", "or", "but", "of", "to", "in", "on", "at", "for", "with", "by", "from", "is", "are", "was", "were",
    "be", "been", "it", "this", "that", "these", "those", "you", "your", "we", "our", "they", "their", "he", "she", "his", "her",
    "not", "no", "can", "will", "would", "should", "could", "may", "must", "have", "has", "had", "do", "does", "did", "if",
    "then", "than", "as", "so", "which", "what", "when", "where", "who", "how", "all", "any", "each", "use", "using");

  private LangDetector() {
  }

  /** English when at least one word in five (and at least one word) is a common English function word; null otherwise. */
  public static Language getLanguage(String text) {
    String[] words = text.toLowerCase(Locale.ROOT).split("[^\\p{L}']+");
    int total = 0, english = 0;
    for (String word : words) {
      if (word.isEmpty()) continue;
      total++;
      if (ENGLISH_WORDS.contains(word)) english++;
    }
    if (total == 0 || english == 0) return null;
    return english * 5 >= total ? Language.ENGLISH : null;
  }
}
