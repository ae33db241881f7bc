// Stand-in for what the host platform's lexers here share: the tokens worked out when a lexer starts, handed out one at a time.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public abstract class TokenListLexer extends Lexer {
  private CharSequence buffer = "";
  private int bufferEnd;
  private final List<int[]> ranges = new ArrayList<>();
  private final List<IElementType> types = new ArrayList<>();
  private int index;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    this.buffer = buffer;
    this.bufferEnd = endOffset;
    ranges.clear();
    types.clear();
    addTokens(buffer, startOffset, endOffset, initialState);
    index = 0;
  }

  /** Adds the tokens of the buffer between the offsets, in text order, with {@link #addToken}. */
  protected abstract void addTokens(CharSequence buffer, int startOffset, int endOffset, int initialState);

  protected void addToken(int start, int end, IElementType type) {
    ranges.add(new int[]{start, end});
    types.add(type);
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return index < types.size() ? types.get(index) : null;
  }

  @Override
  public int getTokenStart() {
    return index < ranges.size() ? ranges.get(index)[0] : bufferEnd;
  }

  @Override
  public int getTokenEnd() {
    return index < ranges.size() ? ranges.get(index)[1] : bufferEnd;
  }

  @Override
  public void advance() {
    index++;
  }

  @Override
  public CharSequence getBufferSequence() {
    return buffer;
  }

  @Override
  public int getBufferEnd() {
    return bufferEnd;
  }
}
