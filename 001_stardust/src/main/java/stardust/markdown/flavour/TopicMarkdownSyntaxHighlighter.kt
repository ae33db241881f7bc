/*
 * Syntax highlighter that replaces the inherited highlighting lexer with a
 * TopicMarkdownHighlightingLexer, created lazily once per instance.
 */
package stardust.markdown.flavour

import com.intellij.lexer.Lexer
import org.intellij.plugins.markdown.highlighting.MarkdownSyntaxHighlighter

class TopicMarkdownSyntaxHighlighter : MarkdownSyntaxHighlighter() {
    private val myFixedLexer by lazy { TopicMarkdownHighlightingLexer() }
    override fun getHighlightingLexer(): Lexer = myFixedLexer
}
