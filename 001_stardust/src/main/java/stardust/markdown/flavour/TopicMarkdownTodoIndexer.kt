package stardust.markdown.flavour

import com.intellij.lexer.Lexer
import com.intellij.psi.impl.cache.impl.BaseFilterLexer
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer
import com.intellij.psi.search.UsageSearchContext
import org.intellij.plugins.markdown.highlighting.MarkdownIndexPatternBuilder
import org.intellij.plugins.markdown.highlighting.MarkdownTodoIndexer

internal class TopicMarkdownTodoIndexer : MarkdownTodoIndexer() {

    override fun createLexer(consumer: OccurrenceConsumer): Lexer {
        val lexer = TopicMarkdownHighlightingLexer()
        return object : BaseFilterLexer(lexer, consumer) {

            override fun advance() {
                val tokenType = myDelegate.getTokenType()
                if (MarkdownIndexPatternBuilder.COMMENT_TOKEN_SET.contains(tokenType)) {
                    scanWordsInToken(UsageSearchContext.IN_COMMENTS.toInt(), false, false)
                    advanceTodoItemCountsInToken()
                }
                // The delegate moves forward on every call, so tokens that are not comments are
                // passed over without being indexed.
                myDelegate.advance()
            }
        }
    }
}
