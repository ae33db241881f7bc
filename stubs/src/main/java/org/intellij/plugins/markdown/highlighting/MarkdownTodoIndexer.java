// Stand-in for the bundled Markdown plug-in's to-do indexer: lexes Markdown and counts words and to-do items in its comments.
package org.intellij.plugins.markdown.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.BaseFilterLexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer;
import com.intellij.psi.search.UsageSearchContext;
import org.intellij.plugins.markdown.lang.lexer.MarkdownToplevelLexer;

public class MarkdownTodoIndexer extends LexerBasedTodoIndexer {
  /** A lexer that reports the words and to-do items of Markdown comments to the consumer while it advances. */
  @Override
  public Lexer createLexer(OccurrenceConsumer consumer) {
    return new BaseFilterLexer(new MarkdownToplevelLexer(), consumer) {
      @Override
      public void advance() {
        if (MarkdownIndexPatternBuilder.COMMENT_TOKEN_SET.contains(myDelegate.getTokenType())) {
          scanWordsInToken(UsageSearchContext.IN_COMMENTS, false, false);
          advanceTodoItemCountsInToken();
        }
        myDelegate.advance();
      }
    };
  }
}
