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

  /** The host's to-do patterns: "todo" and "fixme" as words, any case, up to the end of the line. */
  private static final java.util.regex.Pattern TODO = java.util.regex.Pattern.compile("\\b(todo|fixme)\\b.*", java.util.regex.Pattern.CASE_INSENSITIVE);

  /** Reports the to-do items of the current token (its text from "TODO" or "FIXME" to the end of the line). */
  public final void advanceTodoItemCountsInToken() {
    int start = myDelegate.getTokenStart();
    java.util.regex.Matcher matcher = TODO.matcher(myDelegate.getBufferSequence().subSequence(start, myDelegate.getTokenEnd()));
    while (matcher.find()) myOccurrenceConsumer.incTodoOccurrence(start + matcher.start(), matcher.group().strip());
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
