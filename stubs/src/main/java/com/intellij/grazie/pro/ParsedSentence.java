// Stand-in for the host platform's parsed sentence: the sentence of a file's natural-language text around an offset.
package com.intellij.grazie.pro;

import ai.grazie.nlp.langs.Language;
import ai.grazie.rules.tree.Tree;
import com.intellij.grazie.detection.LangDetector;
import com.intellij.grazie.text.TextContent;
import com.intellij.grazie.text.TextExtractor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class ParsedSentence {
  private final TextContent content;
  private final int start;
  private final String text;
  private final Tree tree;

  private ParsedSentence(TextContent content, int start, int end) {
    this.content = content;
    this.start = start;
    this.text = content.subSequence(start, end).toString();
    Language language = LangDetector.getLanguage(text);
    this.tree = new Tree(text, language == null ? Language.UNKNOWN : language);
  }

  /** The sentence of the file's text that holds the offset; null when the offset is in no text. */
  public static ParsedSentence findSentenceInFile(PsiFile file, int offset) {
    PsiElement leaf = file.findElementAt(offset);
    if (leaf == null && offset > 0) leaf = file.findElementAt(offset - 1);
    for (PsiElement element = leaf; element != null; element = element.getParent()) {
      for (TextContent content : TextExtractor.findTextsAt(element, TextContent.TextDomain.ALL)) {
        Integer textOffset = content.fileOffsetToText(offset);
        if (textOffset == null) continue;
        return around(content, textOffset);
      }
      if (element instanceof PsiFile) break;
    }
    return null;
  }

  /** Sentences end after '.', '!' or '?' followed by white space, and at line breaks between paragraphs. */
  private static ParsedSentence around(TextContent content, int offset) {
    String text = content.toString();
    int start = 0;
    for (int i = 0; i < Math.min(offset, text.length()); i++) {
      if (endsSentence(text, i)) start = i + 1;
    }
    while (start < text.length() && Character.isWhitespace(text.charAt(start)) && start < offset) start++;
    int end = text.length();
    for (int i = Math.max(offset, start); i < text.length(); i++) {
      if (endsSentence(text, i)) {
        end = i + (".!?".indexOf(text.charAt(i)) >= 0 ? 1 : 0);
        break;
      }
    }
    return new ParsedSentence(content, start, end);
  }

  private static boolean endsSentence(String text, int i) {
    char c = text.charAt(i);
    if (c == '\n') return i + 1 < text.length() && text.charAt(i + 1) == '\n';
    return ".!?".indexOf(c) >= 0 && (i + 1 == text.length() || Character.isWhitespace(text.charAt(i + 1)));
  }

  public String getText() {
    return text;
  }

  public Tree getTree() {
    return tree;
  }

  public TextContent getContent() {
    return content;
  }

  /** The sentence offset of a file offset, or null when that file position is not in the sentence. */
  public Integer fileOffsetToText(int fileOffset) {
    Integer inContent = content.fileOffsetToText(fileOffset);
    if (inContent == null || inContent < start || inContent > start + text.length()) return null;
    return inContent - start;
  }

  public int textOffsetToFile(int textOffset) {
    return content.textOffsetToFile(start + textOffset);
  }
}
