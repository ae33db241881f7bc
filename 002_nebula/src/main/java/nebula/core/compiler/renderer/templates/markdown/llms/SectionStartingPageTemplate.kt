/*
 * Produces the markdown for a section starting page. The rendered title comes first, then the
 * HTML-unescaped description, each followed by a blank line. After that comes each child's
 * rendering, in document order.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.startingPage.section.SectionStartingPage
import nebula.core.model.ModelBaseXmlElement
import org.apache.commons.text.StringEscapeUtils

/**
 * Renders section starting page elements.
 *
 * Outputs section title, description, and all child content.
 *
 * @see SectionStartingPage
 */
internal class SectionStartingPageTemplate : LlmsTxtTemplate<SectionStartingPage>() {
    override val elementName: String = "section-starting-page"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is SectionStartingPage) {
            return ""
        }

        val title = renderTitle(renderer, element)
        // Unescaped so that entities such as &amp; appear as plain characters, because the output
        // is markdown rather than HTML.
        val description =  StringEscapeUtils.unescapeHtml4(element.description)

        val builder = StringBuilder()

        builder.append(title)
            .append('\n')
            .append('\n')
            .append(description)
            .append('\n')
            .append('\n')

        // Child outputs are concatenated without separators, so any spacing between them comes
        // from the children's own templates.
        for (child in element.children) {
            builder.append(renderer.process(child))
        }

        return builder.toString()
    }
}
