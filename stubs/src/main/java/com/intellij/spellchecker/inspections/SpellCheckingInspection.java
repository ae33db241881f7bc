// Stand-in for the host platform's spell checking: the words of a file's text (XML text and comments, Markdown text but
// for link destinations) that the spell checker's dictionaries do not know.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.spellchecker.SpellCheckerManager;
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes;
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpellCheckingInspection {
  private static final Pattern WORD = Pattern.compile("\\p{L}+");

  private SpellCheckingInspection() {
  }

  /** A word no dictionary knows, with its range in the file. */
  public record Typo(String word, TextRange range) {
  }

  public static List<Typo> typos(PsiFile file) {
    List<Typo> result = new ArrayList<>();
    collect(file, SpellCheckerManager.getInstance(file.getProject()), result);
    return result;
  }

  private static void collect(PsiElement element, SpellCheckerManager manager, List<Typo> result) {
    if (element instanceof MarkdownLinkDestination) return;
    if (element.getFirstChild() == null) {
      IElementType type = element.getNode().getElementType();
      if (type != XmlTokenType.XML_DATA_CHARACTERS && type != XmlTokenType.XML_COMMENT_CHARACTERS && type != MarkdownTokenTypes.TEXT) return;
      Matcher word = WORD.matcher(element.getText());
      int start = element.getTextRange().getStartOffset();
      while (word.find()) {
        if (manager.hasProblem(word.group())) result.add(new Typo(word.group(), new TextRange(start + word.start(), start + word.end())));
      }
      return;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, manager, result);
  }
}
