// Stand-in for the host platform's TextExtractor: finds the natural-language texts in PSI, through the extractors the plug-in
// descriptor registers ({@code <grazie.textExtractor language=... implementation=.../>}); without one for a language the whole
// element is plain text.
package com.intellij.grazie.text;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import host.Extensions;
import host.PluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public abstract class TextExtractor {
  public static final String EP_NAME = "com.intellij.grazie.textExtractor";

  /** The text that this element is part of, in the allowed domains; null when it has none. */
  protected abstract TextContent buildTextContent(PsiElement element, Set<TextContent.TextDomain> allowedDomains);

  /** The texts within the element (its own and those of its descendants), each once, in document order. */
  public static List<TextContent> findTextsAt(PsiElement element, Set<TextContent.TextDomain> allowedDomains) {
    List<TextExtractor> extractors = extractorsFor(element.getLanguage());
    if (extractors.isEmpty()) {
      if (!allowedDomains.contains(TextContent.TextDomain.PLAIN_TEXT) || element.getTextLength() == 0) return List.of();
      return List.of(TextContent.psiFragment(TextContent.TextDomain.PLAIN_TEXT, element));
    }
    List<TextContent> result = new ArrayList<>();
    Set<TextContent> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    collect(element, allowedDomains, extractors, result, seen);
    return result;
  }

  private static void collect(PsiElement element, Set<TextContent.TextDomain> domains, List<TextExtractor> extractors,
                              List<TextContent> result, Set<TextContent> seen) {
    for (TextExtractor extractor : extractors) {
      TextContent content = extractor.buildTextContent(element, domains);
      if (content != null && domains.contains(content.getDomain())) {
        if (seen.add(content)) result.add(content);
        return;
      }
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, domains, extractors, result, seen);
    }
  }

  /** Whether an extractor is registered for the language (or a language it is a kind of). */
  public static boolean hasExtractors(Language language) {
    return !extractorsFor(language).isEmpty();
  }

  private static List<TextExtractor> extractorsFor(Language language) {
    List<TextExtractor> result = new ArrayList<>();
    for (PluginDescriptor.Element registration : PluginDescriptor.get().extensions(EP_NAME)) {
      String id = registration.attr("language");
      if (id != null && !isKindOf(language, id)) continue;
      Object instance = Extensions.instance(registration);
      if (instance instanceof TextExtractor extractor) result.add(extractor);
    }
    return result;
  }

  private static boolean isKindOf(Language language, String id) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      if (l.getID().equals(id)) return true;
    }
    return false;
  }
}
