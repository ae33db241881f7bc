// Stand-in for the host platform's TextRange: a range [start, end) of offsets in a text.
package com.intellij.openapi.util;

import java.util.Collection;

public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);

  private final int startOffset;
  private final int endOffset;

  public TextRange(int startOffset, int endOffset) {
    if (startOffset > endOffset || startOffset < 0) {
      throw new IllegalArgumentException("Invalid range: [" + startOffset + "," + endOffset + ")");
    }
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public static TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public static TextRange create(Segment segment) {
    return new TextRange(segment.getStartOffset(), segment.getEndOffset());
  }

  public static TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  public static TextRange allOf(String s) {
    return new TextRange(0, s.length());
  }

  public static TextRange union(Collection<? extends TextRange> ranges) {
    TextRange result = null;
    for (TextRange range : ranges) {
      result = result == null ? range : result.union(range);
    }
    return result;
  }

  @Override
  public final int getStartOffset() {
    return startOffset;
  }

  @Override
  public final int getEndOffset() {
    return endOffset;
  }

  public final int getLength() {
    return endOffset - startOffset;
  }

  public boolean isEmpty() {
    return startOffset >= endOffset;
  }

  public boolean contains(int offset) {
    return startOffset <= offset && offset < endOffset;
  }

  public boolean contains(TextRange range) {
    return containsRange(range.getStartOffset(), range.getEndOffset());
  }

  public boolean contains(Segment range) {
    return containsRange(range.getStartOffset(), range.getEndOffset());
  }

  public boolean containsRange(int start, int end) {
    return startOffset <= start && end <= endOffset;
  }

  public boolean containsOffset(int offset) {
    return startOffset <= offset && offset <= endOffset;
  }

  public boolean intersects(TextRange range) {
    return intersects(range.getStartOffset(), range.getEndOffset());
  }

  public boolean intersects(int start, int end) {
    return Math.max(startOffset, start) <= Math.min(endOffset, end);
  }

  public boolean intersectsStrict(TextRange range) {
    return intersectsStrict(range.getStartOffset(), range.getEndOffset());
  }

  public boolean intersectsStrict(int start, int end) {
    return Math.max(startOffset, start) < Math.min(endOffset, end);
  }

  public TextRange intersection(TextRange range) {
    int start = Math.max(startOffset, range.getStartOffset());
    int end = Math.min(endOffset, range.getEndOffset());
    return start <= end ? new TextRange(start, end) : null;
  }

  public TextRange union(TextRange range) {
    return new TextRange(Math.min(startOffset, range.getStartOffset()), Math.max(endOffset, range.getEndOffset()));
  }

  public TextRange shiftRight(int delta) {
    return delta == 0 ? this : new TextRange(startOffset + delta, endOffset + delta);
  }

  public TextRange shiftLeft(int delta) {
    return shiftRight(-delta);
  }

  public TextRange grown(int lengthDelta) {
    return new TextRange(startOffset, endOffset + lengthDelta);
  }

  public TextRange withStart(int start) {
    return new TextRange(start, endOffset);
  }

  public TextRange withEnd(int end) {
    return new TextRange(startOffset, end);
  }

  /** The part of {@code subRange} (relative to this range's start) cut to this range, made absolute. */
  public TextRange cutOut(TextRange subRange) {
    // A sub-range that reaches past this range's length is clamped to this range's end here,
    // whereas the platform's TextRange rejects it with an IllegalArgumentException.
    return new TextRange(Math.min(endOffset, startOffset + subRange.getStartOffset()),
                         Math.min(endOffset, startOffset + subRange.getEndOffset()));
  }

  public String substring(String text) {
    return text.substring(startOffset, endOffset);
  }

  public CharSequence subSequence(CharSequence text) {
    return text.subSequence(startOffset, endOffset);
  }

  public String replace(String original, String replacement) {
    return original.substring(0, startOffset) + replacement + original.substring(endOffset);
  }

  public boolean equalsToRange(int start, int end) {
    return startOffset == start && endOffset == end;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange other && other.startOffset == startOffset && other.endOffset == endOffset;
  }

  @Override
  public int hashCode() {
    return startOffset * 31 + endOffset;
  }

  @Override
  public String toString() {
    return "(" + startOffset + "," + endOffset + ")";
  }
}
