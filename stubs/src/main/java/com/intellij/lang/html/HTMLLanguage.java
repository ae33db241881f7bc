// Stand-in for the host platform's HTMLLanguage: HTML, parsed as markup like XML; dialects take it as their base.
package com.intellij.lang.html;

import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;

public class HTMLLanguage extends XMLLanguage {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();

  private HTMLLanguage() {
    super(XMLLanguage.INSTANCE, "HTML", "text/html");
  }

  protected HTMLLanguage(Language baseLanguage, String id, String... mimeTypes) {
    super(baseLanguage, id, mimeTypes);
  }
}
