/*
 * Renders a definition list as its title on one line, then each Def child rendered through the
 * renderer and followed by a blank line. Children that are not Def produce no output.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import com.intellij.writerside.nebula.text.removeExtraSpaces
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Def
import nebula.core.content.article.tags.Deflist
import nebula.core.model.ModelBaseXmlElement

/**
 * Заголовок, затем каждый Def, разделённые пустой строкой
 */
class DeflistTemplate : LlmsTxtTemplate<Deflist>() {

    override val elementName = "deflist"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val deflist = element as? Deflist ?: return ""

        // Unlike DefTemplate, this template applies removeExtraSpaces to the title. An absent
        // title still yields an empty first line.
        val title = renderTitle(renderer, deflist).removeExtraSpaces()

        return buildString {
            append(title)
            append("\n")

            // filterIsInstance keeps only the Def children, in document order, so text or other
            // tags placed directly in the deflist are not rendered.
            val deflistChildren = deflist.children.filterIsInstance<Def>()
            deflistChildren.forEach { def ->
                append(renderer.process(def))
                // The two newlines after each rendered definition keep consecutive definitions
                // apart by at least one blank line.
                append("\n")
                append("\n")
            }
        }
    }
}
