/*
 * Renders a code-block element as a fenced Markdown block, writing the block's language after the
 * opening fence and trimming the shared indentation from the code.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.CodeBlock
import nebula.core.model.ModelBaseXmlElement

class CodeBlockTemplate : LlmsTxtTemplate<CodeBlock>() {

    override val elementName = "code-block"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val codeBlock = element as? CodeBlock ?: return ""

        // NONE produces a bare fence; any other language value is written after the backticks
        // through its string form.
        val language = codeBlock.language.takeIf { it != CodeBlockLanguageType.NONE } ?: ""
        // trimIndent removes the common leading indentation and blank first and last lines, so
        // indented code starts at column 0. Null content gives an empty body between the fences.
        val code = codeBlock.content?.trimIndent() ?: ""

        // Формат Code-block: [\n, ```lang, \n, code, \n, ```, \n, \n]
        return buildString {
            // The leading newline keeps the fence off any preceding inline text. The two trailing
            // newlines leave a blank line after the closing fence.
            append("\n")
            append("```$language")
            append("\n")
            append(code)
            append("\n")
            append("```")
            append("\n")
            append("\n")
        }
    }
}
