// Stand-in for the host platform's BaseFilterLexer: a lexer passing through another one's tokens, letting subclasses
// report words and to-do items in them.
package com.intellij.psi.impl.cache.impl;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

public abstract class BaseFilterLexer extends Lexer {
  protected final Lexer myDelegate;
  private final OccurrenceConsumer myOccurrenceConsumer;

  protected BaseFilterLexer(Lexer originalLexer, OccurrenceConsumer occurrenceConsumer) {
    this.myDelegate = originalLexer;
    this.myOccurrenceConsumer = occurrenceConsumer;
  }

  /** Reports each word of the current token. */
  public final void scanWordsInToken(int occurrenceMask, boolean mayHaveFileRefs, boolean mayHaveEscapes) {
    CharSequence buffer = myDelegate.getBufferSequence();
    int start = myDelegate.getTokenStart();
    int end = myDelegate.getTokenEnd();
    int i = start;
    while (i < end) {
      while (i < end && !Character.isLetterOrDigit(buffer.charAt(i))) i++;
      int wordStart = i;
      while (i < end && Character.isLetterOrDigit(buffer.charAt(i))) i++;
      if (i > wordStart) myOccurrenceConsumer.addOccurrence(buffer, wordStart, i, occurrenceMask);
    }
  }

  /** Counts the to-do items of the current token (lines with "TODO"). */
  public final void advanceTodoItemCountsInToken() {
    CharSequence token = myDelegate.getBufferSequence().subSequence(myDelegate.getTokenStart(), myDelegate.getTokenEnd());
    int index = token.toString().indexOf("TODO");
    while (index >= 0) {
      myOccurrenceConsumer.incTodoOccurrence();
      index = token.toString().indexOf("TODO", index + 4);
    }
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myDelegate.start(buffer, startOffset, endOffset, initialState);
  }

  @Override
  public int getState() {
    return myDelegate.getState();
  }

  @Override
  public IElementType getTokenType() {
    return myDelegate.getTokenType();
  }

  @Override
  public int getTokenStart() {
    return myDelegate.getTokenStart();
  }

  @Override
  public int getTokenEnd() {
    return myDelegate.getTokenEnd();
  }

  @Override
  public void advance() {
    myDelegate.advance();
  }

  @Override
  public CharSequence getBufferSequence() {
    return myDelegate.getBufferSequence();
  }

  @Override
  public int getBufferEnd() {
    return myDelegate.getBufferEnd();
  }
}
