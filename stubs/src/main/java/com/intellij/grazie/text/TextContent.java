// Stand-in for the host platform's TextContent: the natural-language text of PSI, with the file offsets of each character.
package com.intellij.grazie.text;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public interface TextContent extends CharSequence {
  /** What kind of text this is. */
  enum TextDomain {
    COMMENTS, DOCUMENTATION, LITERALS, PLAIN_TEXT;

    public static final Set<TextDomain> ALL = EnumSet.allOf(TextDomain.class);
  }

  /** A range taken out of the text; {@code markup} tells a removed markup piece from removed text. */
  record Exclusion(int start, int end, boolean markup) {
    public static Exclusion exclude(TextRange range) {
      return new Exclusion(range.getStartOffset(), range.getEndOffset(), false);
    }

    public static Exclusion markUnknown(TextRange range) {
      return new Exclusion(range.getStartOffset(), range.getEndOffset(), true);
    }
  }

  TextDomain getDomain();

  PsiFile getContainingFile();

  /** The innermost PSI element holding all of the text. */
  PsiElement getCommonParent();

  /** The file ranges of the text's characters, in order, adjacent pieces merged. */
  List<TextRange> getRangesInFile();

  /** The file offset of a text offset (an offset equal to the length maps past the last character). */
  int textOffsetToFile(int textOffset);

  /** The text offset of a file offset, or null when that file character is not part of the text. */
  Integer fileOffsetToText(int fileOffset);

  TextRange textRangeToFile(TextRange textRange);

  /** The text without the given range. */
  TextContent excludeRange(TextRange rangeInText);

  /** The text without the given ranges (an empty range only marks a boundary). */
  TextContent excludeRanges(List<Exclusion> ranges);

  /** The text with the given range replaced by a mark of text that is not known. */
  TextContent markUnknown(TextRange rangeInText);

  /** The text with the given characters removed from the start of every line; null when nothing remains. */
  TextContent removeIndents(Set<Character> indentChars);

  /** The text with the given characters removed from the end of every line; null when nothing remains. */
  TextContent removeLineSuffixes(Set<Character> suffixChars);

  /** The text of the whole element. */
  static TextContent psiFragment(TextDomain domain, PsiElement element) {
    return TextContentImpl.ofElement(domain, element);
  }

  /** The texts one after another; null for an empty list. */
  static TextContent join(List<? extends TextContent> components) {
    return TextContentImpl.join(components);
  }
}
