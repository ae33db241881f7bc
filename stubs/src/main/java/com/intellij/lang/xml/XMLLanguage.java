// Stand-in for the host platform's XMLLanguage: the XML language, base of HTML and of the XML dialects.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML", "text/xml", "application/xml");
  }

  protected XMLLanguage(Language baseLanguage, String id, String... mimeTypes) {
    super(baseLanguage, id, mimeTypes);
  }
}
