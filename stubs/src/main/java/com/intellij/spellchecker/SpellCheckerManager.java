// Stand-in for the host platform's SpellCheckerManager: the spell checker's dictionaries: the host's English one (the
// en_US dictionary of LanguageTool's English data, read with morfologik) and the word lists (one word a line) that the
// registered bundled dictionary providers name (<spellchecker.bundledDictionaryProvider>), read from their class path.
package com.intellij.spellchecker;

import com.intellij.openapi.project.Project;
import host.Extensions;
import morfologik.speller.Speller;
import morfologik.stemming.Dictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class SpellCheckerManager {
  private static SpellCheckerManager instance;
  private final Speller english;
  private final Set<String> bundledWords = new HashSet<>();

  private SpellCheckerManager() {
    try {
      english = new Speller(Dictionary.read(SpellCheckerManager.class.getResource("/org/languagetool/resource/en/hunspell/en_US.dict")));
      for (Object o : Extensions.instances("com.intellij.spellchecker.bundledDictionaryProvider")) {
        if (!(o instanceof BundledDictionaryProvider provider)) continue;
        for (String path : provider.getBundledDictionaries()) {
          InputStream stream = provider.getClass().getResourceAsStream(path);
          if (stream == null) continue;
          try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            reader.lines().map(String::strip).filter(word -> !word.isEmpty()).forEach(bundledWords::add);
          }
        }
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static synchronized SpellCheckerManager getInstance(Project project) {
    if (instance == null) instance = new SpellCheckerManager();
    return instance;
  }

  /** Whether no dictionary knows the word (a bundled word list in any case). */
  public boolean hasProblem(String word) {
    return !bundledWords.contains(word.toLowerCase(Locale.ROOT)) && english.isMisspelled(word);
  }
}
