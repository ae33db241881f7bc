// Stand-in for the bundled TextMate plug-in's language: the one language of all files highlighted by TextMate grammars.
package org.jetbrains.plugins.textmate;

import com.intellij.lang.Language;

public final class TextMateLanguage extends Language {
  public static final TextMateLanguage LANGUAGE = new TextMateLanguage();

  private TextMateLanguage() {
    super("textmate");
  }
}
