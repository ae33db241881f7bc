// Stand-in for the host platform's StringOperation: a replacement of a range of a text.
package com.intellij.util.text;

import com.intellij.openapi.util.TextRange;

/**
 * Holds a range and its replacement: an insert has an empty range at the offset, a removal an
 * empty replacement.
 */
public final class StringOperation {
  private final TextRange range;
  private final CharSequence replacement;

  private StringOperation(TextRange range, CharSequence replacement) {
    this.range = range;
    this.replacement = replacement;
  }

  public static StringOperation replace(TextRange range, CharSequence replacement) {
    return new StringOperation(range, replacement);
  }

  public static StringOperation insert(int offset, CharSequence text) {
    return new StringOperation(TextRange.create(offset, offset), text);
  }

  public static StringOperation remove(TextRange range) {
    return new StringOperation(range, "");
  }

  public TextRange getRange() {
    return range;
  }

  public CharSequence getReplacement() {
    return replacement;
  }
}
