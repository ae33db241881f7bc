// Stand-in for the host platform's text-check text helpers.
package com.intellij.grazie.pro.utils;

import com.intellij.openapi.util.TextRange;

public final class TextUtils {
  private TextUtils() {
  }

  /** The range grown to whole words: a word cut by either end is taken in full. */
  public static TextRange alignToWordBounds(TextRange range, String text) {
    int start = Math.max(0, Math.min(range.getStartOffset(), text.length()));
    int end = Math.max(start, Math.min(range.getEndOffset(), text.length()));
    while (start > 0 && isWordChar(text.charAt(start - 1)) && (start < text.length() && isWordChar(text.charAt(start)))) start--;
    while (end < text.length() && end > 0 && isWordChar(text.charAt(end - 1)) && isWordChar(text.charAt(end))) end++;
    return new TextRange(start, end);
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '\'' || c == '_';
  }
}
