// Stand-in for the host platform's TextContent implementation: text pieces with their file offsets, and marks between them.
package com.intellij.grazie.text;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Keeps a natural-language text as an ordered list of pieces, each a run of characters with the
 * file offset of its first character; an empty piece is a mark left where markup or unknown text
 * was taken out. The constructor joins the pieces into one string once, and every CharSequence
 * call reads that string. Offset mapping walks the pieces instead: a text offset is found by
 * summing piece lengths, and a file offset by finding the piece whose file run holds it, with the
 * position just past the last character mapped to the text's end. Each change builds a new
 * instance through cut, which splits pieces around the range and may insert a mark. excludeRanges
 * sorts the ranges and cuts from the last one back, so earlier text offsets still name the same
 * characters.
 */
public final class TextContentImpl implements TextContent {
  /** A run of characters at consecutive file offsets, or an empty mark (markup or unknown text) when {@code text} is empty. */
  private record Piece(String text, int fileStart, boolean unknownMark) {
    int length() {
      return text.length();
    }
  }

  private final TextDomain domain;
  private final PsiElement commonParent;
  private final List<Piece> pieces;
  private final String text;

  private TextContentImpl(TextDomain domain, PsiElement commonParent, List<Piece> pieces) {
    this.domain = domain;
    this.commonParent = commonParent;
    this.pieces = List.copyOf(pieces);
    StringBuilder builder = new StringBuilder();
    for (Piece piece : pieces) builder.append(piece.text);
    this.text = builder.toString();
  }

  static TextContent ofElement(TextDomain domain, PsiElement element) {
    TextRange range = element.getTextRange();
    return new TextContentImpl(domain, element, List.of(new Piece(element.getText(), range.getStartOffset(), false)));
  }

  /** The text of a range of the element's file (in file offsets). */
  static TextContentImpl ofFileRange(TextDomain domain, PsiElement element, TextRange fileRange) {
    String fileText = element.getContainingFile().getText();
    return new TextContentImpl(domain, element, List.of(new Piece(fileRange.substring(fileText), fileRange.getStartOffset(), false)));
  }

  static TextContent join(List<? extends TextContent> components) {
    if (components.isEmpty()) return null;
    if (components.size() == 1) return components.get(0);
    List<Piece> pieces = new ArrayList<>();
    PsiElement parent = null;
    for (TextContent component : components) {
      TextContentImpl impl = (TextContentImpl)component;
      pieces.addAll(impl.pieces);
      parent = parent == null ? impl.commonParent : commonAncestor(parent, impl.commonParent);
    }
    return new TextContentImpl(components.get(0).getDomain(), parent, pieces);
  }

  private static PsiElement commonAncestor(PsiElement a, PsiElement b) {
    for (PsiElement x = a; x != null; x = x.getParent()) {
      for (PsiElement y = b; y != null; y = y.getParent()) {
        if (x == y) return x;
      }
    }
    return a.getContainingFile();
  }

  @Override
  public TextDomain getDomain() {
    return domain;
  }

  @Override
  public PsiFile getContainingFile() {
    return commonParent.getContainingFile();
  }

  @Override
  public PsiElement getCommonParent() {
    return commonParent;
  }

  @Override
  public List<TextRange> getRangesInFile() {
    List<TextRange> result = new ArrayList<>();
    for (Piece piece : pieces) {
      if (piece.length() == 0) continue;
      TextRange range = new TextRange(piece.fileStart, piece.fileStart + piece.length());
      if (!result.isEmpty() && result.get(result.size() - 1).getEndOffset() == range.getStartOffset()) {
        TextRange last = result.remove(result.size() - 1);
        range = new TextRange(last.getStartOffset(), range.getEndOffset());
      }
      result.add(range);
    }
    return result;
  }

  @Override
  public int textOffsetToFile(int textOffset) {
    int start = 0;
    Piece last = null;
    for (Piece piece : pieces) {
      if (piece.length() == 0) continue;
      if (textOffset < start + piece.length()) return piece.fileStart + (textOffset - start);
      start += piece.length();
      last = piece;
    }
    if (textOffset == start && last != null) return last.fileStart + last.length();
    throw new IllegalArgumentException("Offset " + textOffset + " is outside of the text (length " + start + ")");
  }

  @Override
  public Integer fileOffsetToText(int fileOffset) {
    int start = 0;
    for (Piece piece : pieces) {
      if (fileOffset >= piece.fileStart && fileOffset < piece.fileStart + piece.length()) return start + (fileOffset - piece.fileStart);
      start += piece.length();
    }
    // the offset right after the last character maps to the end of the text
    for (int i = pieces.size() - 1; i >= 0; i--) {
      Piece piece = pieces.get(i);
      if (piece.length() == 0) continue;
      return piece.fileStart + piece.length() == fileOffset ? start : null;
    }
    return null;
  }

  @Override
  public TextRange textRangeToFile(TextRange textRange) {
    int start = textOffsetToFile(textRange.getStartOffset());
    int end = textRange.getLength() == 0 ? start : textOffsetToFile(textRange.getEndOffset() - 1) + 1;
    return new TextRange(start, Math.max(start, end));
  }

  @Override
  public TextContent excludeRange(TextRange rangeInText) {
    return excludeRanges(List.of(Exclusion.exclude(rangeInText)));
  }

  @Override
  public TextContent excludeRanges(List<Exclusion> ranges) {
    List<Exclusion> sorted = new ArrayList<>(ranges);
    sorted.sort(Comparator.comparingInt(Exclusion::start));
    TextContentImpl result = this;
    // from the end, so earlier offsets stay valid
    for (int i = sorted.size() - 1; i >= 0; i--) {
      Exclusion exclusion = sorted.get(i);
      result = result.cut(exclusion.start(), exclusion.end(), exclusion.markup());
    }
    return result;
  }

  @Override
  public TextContent markUnknown(TextRange rangeInText) {
    return cut(rangeInText.getStartOffset(), rangeInText.getEndOffset(), true);
  }

  /** The text without [start, end); a mark is left in its place for unknown text or an empty range. */
  private TextContentImpl cut(int start, int end, boolean unknown) {
    if (start < 0 || end > text.length() || start > end) {
      throw new IllegalArgumentException("Range " + start + ".." + end + " is outside of the text (length " + text.length() + ")");
    }
    boolean leaveMark = unknown || start == end;
    List<Piece> result = new ArrayList<>();
    int offset = 0;
    boolean markAdded = !leaveMark;
    for (Piece piece : pieces) {
      int pieceStart = offset, pieceEnd = offset + piece.length();
      offset = pieceEnd;
      if (piece.length() == 0) {
        if (!markAdded && pieceStart > start) {
          addMark(result, unknown, piece.fileStart);
          markAdded = true;
        }
        result.add(piece);
        continue;
      }
      if (pieceStart < start) result.add(new Piece(piece.text.substring(0, Math.min(pieceEnd, start) - pieceStart), piece.fileStart, false));
      if (!markAdded && start < pieceEnd) {
        addMark(result, unknown, piece.fileStart + Math.max(0, start - pieceStart));
        markAdded = true;
      }
      if (pieceEnd > end) {
        int from = Math.max(pieceStart, end) - pieceStart;
        result.add(new Piece(piece.text.substring(from), piece.fileStart + from, false));
      }
    }
    if (!markAdded) {
      Piece last = pieces.isEmpty() ? null : pieces.get(pieces.size() - 1);
      addMark(result, unknown, last == null ? 0 : last.fileStart + last.length());
    }
    return new TextContentImpl(domain, commonParent, result);
  }

  private static void addMark(List<Piece> result, boolean unknown, int fileOffset) {
    result.add(new Piece("", fileOffset, unknown));
  }

  @Override
  public TextContent removeIndents(Set<Character> indentChars) {
    List<Exclusion> exclusions = new ArrayList<>();
    int lineStart = 0;
    while (lineStart <= text.length()) {
      int i = lineStart;
      while (i < text.length() && indentChars.contains(text.charAt(i))) i++;
      if (i > lineStart) exclusions.add(new Exclusion(lineStart, i, false));
      int next = text.indexOf('\n', i);
      if (next < 0) break;
      lineStart = next + 1;
    }
    return exclusions.isEmpty() ? this : nonEmpty(excludeRanges(exclusions));
  }

  @Override
  public TextContent removeLineSuffixes(Set<Character> suffixChars) {
    List<Exclusion> exclusions = new ArrayList<>();
    int lineEnd = 0;
    while (lineEnd <= text.length()) {
      int next = text.indexOf('\n', lineEnd);
      int end = next < 0 ? text.length() : next;
      int i = end;
      while (i > lineEnd && suffixChars.contains(text.charAt(i - 1))) i--;
      if (i < end) exclusions.add(new Exclusion(i, end, false));
      if (next < 0) break;
      lineEnd = next + 1;
    }
    return exclusions.isEmpty() ? this : nonEmpty(excludeRanges(exclusions));
  }

  private static TextContent nonEmpty(TextContent content) {
    return content.length() == 0 ? null : content;
  }

  /** The same text with some characters replaced one for one (the offsets stay). */
  public TextContent replaceChars(char from, char to) {
    if (text.indexOf(from) < 0) return this;
    List<Piece> result = new ArrayList<>();
    for (Piece piece : pieces) result.add(new Piece(piece.text.replace(from, to), piece.fileStart, piece.unknownMark));
    return new TextContentImpl(domain, commonParent, result);
  }

  @Override
  public int length() {
    return text.length();
  }

  @Override
  public char charAt(int index) {
    return text.charAt(index);
  }

  @Override
  public CharSequence subSequence(int start, int end) {
    return text.subSequence(start, end);
  }

  @Override
  public String toString() {
    return text;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextContentImpl other && other.text.equals(text) && other.pieces.equals(pieces) && other.domain == domain;
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }
}
