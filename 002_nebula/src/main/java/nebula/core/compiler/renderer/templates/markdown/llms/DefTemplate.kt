/*
 * Renders one definition as its title line, followed by one line per child that renders to
 * non-blank text. Each of those lines is prefixed with a colon and a space.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Def
import nebula.core.model.ModelBaseXmlElement

/**
 * Def
 * [TITLE][ : line][ : line]
 */
class DefTemplate : LlmsTxtTemplate<Def>() {

    override val elementName = "def"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val def = element as? Def ?: return ""

        return buildString {
            // renderTitle gives an empty string when there is neither a title element nor a title
            // value, and then the first line is empty.
            val title = renderTitle(renderer, def)
            append(title).append("\n")

            for (child in def.children) {
                val content = renderer.process(child).trim()
                // Children that render to whitespace only are skipped, so no bare ": " line
                // appears. A child whose output spans several lines gets the prefix on its first
                // line only.
                if (content.isNotEmpty()) {
                    append(": $content")
                    appendLine()
                }
            }
        }
    }
}
