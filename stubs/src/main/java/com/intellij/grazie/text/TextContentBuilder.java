// Stand-in for the host platform's TextContentBuilder: builds the TextContent of a PSI element, trimming line indents and suffixes.
package com.intellij.grazie.text;

import com.intellij.psi.PsiElement;

import java.util.Set;
import java.util.stream.Collectors;

public final class TextContentBuilder {
  /** Builds the content from the whole text of the element. */
  public static final TextContentBuilder FromPsi = new TextContentBuilder("", "");

  private final String indentChars;
  private final String suffixChars;

  private TextContentBuilder(String indentChars, String suffixChars) {
    this.indentChars = indentChars;
    this.suffixChars = suffixChars;
  }

  /** A builder that also removes these characters from the start of every line. */
  public TextContentBuilder removingIndents(String indentChars) {
    return new TextContentBuilder(indentChars, suffixChars);
  }

  /** A builder that also removes these characters from the end of every line. */
  public TextContentBuilder removingLineSuffixes(String suffixChars) {
    return new TextContentBuilder(indentChars, suffixChars);
  }

  /** The text of the element; null when nothing remains. */
  public TextContent build(PsiElement element, TextContent.TextDomain domain) {
    TextContent content = TextContent.psiFragment(domain, element);
    if (!indentChars.isEmpty() && content != null) content = content.removeIndents(chars(indentChars));
    if (!suffixChars.isEmpty() && content != null) content = content.removeLineSuffixes(chars(suffixChars));
    return content == null || content.length() == 0 ? null : content;
  }

  private static Set<Character> chars(String s) {
    return s.chars().mapToObj(c -> (char)c).collect(Collectors.toSet());
  }
}
