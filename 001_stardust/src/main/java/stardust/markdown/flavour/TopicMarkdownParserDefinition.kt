/*
 * Parser definition that plugs TopicMarkdownFlavour into the standard Markdown top-level lexer and
 * parser adapter. Files get lexed and parsed with that flavour, while the rest of the
 * parser-definition behavior is inherited unchanged.
 */
package stardust.markdown.flavour

import com.intellij.lang.PsiParser
import com.intellij.lexer.Lexer
import com.intellij.openapi.project.Project
import org.intellij.plugins.markdown.lang.lexer.MarkdownToplevelLexer
import org.intellij.plugins.markdown.lang.parser.MarkdownParserAdapter
import org.intellij.plugins.markdown.lang.parser.MarkdownParserDefinition

class TopicMarkdownParserDefinition : MarkdownParserDefinition() {
    override fun createLexer(project: Project): Lexer =
        MarkdownToplevelLexer(TopicMarkdownFlavour)

    override fun createParser(project: Project): PsiParser =
        MarkdownParserAdapter(TopicMarkdownFlavour)
}
