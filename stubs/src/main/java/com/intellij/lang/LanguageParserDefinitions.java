// Stand-in for the host platform's LanguageParserDefinitions: the parser definition of each language, from the
// plug-in descriptor (<lang.parserDefinition language implementationClass/>) or the host's own (XML, HTML, Markdown,
// TextMate).
package com.intellij.lang;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.html.HTMLParserDefinition;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.lang.xml.XMLParserDefinition;
import host.Extensions;
import host.PluginDescriptor;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.intellij.plugins.markdown.lang.parser.MarkdownParserDefinition;
import org.jetbrains.plugins.textmate.TextMateLanguage;
import org.jetbrains.plugins.textmate.TextMateParserDefinition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private final Map<String, ParserDefinition> registered = new ConcurrentHashMap<>();
  private volatile boolean loaded;

  private LanguageParserDefinitions() {
  }

  private void load() {
    if (loaded) return;
    synchronized (this) {
      if (loaded) return;
      for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.lang.parserDefinition")) {
        String language = element.attr("language");
        if (language == null) continue;
        try {
          Object definition = Extensions.instance(element);
          if (definition instanceof ParserDefinition parserDefinition) registered.put(language, parserDefinition);
        }
        catch (Throwable e) {
          System.err.println("Cannot create parser definition " + element + ": " + e);
        }
      }
      loaded = true;
    }
  }

  /** The definition registered for the language, or the host's own for XML, HTML, Markdown (with dialects), TextMate. */
  public ParserDefinition forLanguage(Language language) {
    load();
    for (Language current = language; current != null; current = current.getBaseLanguage()) {
      ParserDefinition definition = registered.get(current.getID());
      if (definition != null) return definition;
      // The host's own definitions are made anew on every call, unlike the platform's extension
      // point, which gives one shared instance per language.
      if (current == HTMLLanguage.INSTANCE) return new HTMLParserDefinition();
      if (current == XMLLanguage.INSTANCE) return new XMLParserDefinition();
      if (current == MarkdownLanguage.INSTANCE) return new MarkdownParserDefinition();
      if (current == TextMateLanguage.LANGUAGE) return new TextMateParserDefinition();
    }
    return null;
  }
}
