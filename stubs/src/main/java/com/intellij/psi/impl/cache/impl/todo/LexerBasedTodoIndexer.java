// Stand-in for the host platform's LexerBasedTodoIndexer: a to-do indexer (<todoIndexer filetype=...>) whose filter lexer
// reports the to-do items of a file's comments to an occurrence consumer while the host runs it over the text.
package com.intellij.psi.impl.cache.impl.todo;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;

public abstract class LexerBasedTodoIndexer {
  public abstract Lexer createLexer(OccurrenceConsumer consumer);
}
