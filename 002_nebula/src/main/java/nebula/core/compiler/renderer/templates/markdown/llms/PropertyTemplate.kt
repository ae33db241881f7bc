package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Property
import nebula.core.model.ModelBaseXmlElement
import nebula.util.readActionIfNeeded

/**
 * Renders `<property>` tags as their value.
 *
 * Properties store key-value metadata and are rendered as their value content.
 *
 * @see Property
 */
internal class PropertyTemplate : LlmsTxtTemplate<Property>() {
    override val elementName: String = "property"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is Property) {
            return ""
        }

        // Reading the value may need a read action; the helper takes one only when the caller does
        // not already hold it.
        return readActionIfNeeded { element.value }
    }
}
