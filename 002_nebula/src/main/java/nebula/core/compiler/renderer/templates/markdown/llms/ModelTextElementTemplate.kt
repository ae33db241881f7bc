package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTextElement
import org.apache.commons.text.StringEscapeUtils

/**
 * Renders plain text content from [ModelTextElement].
 *
 * Outputs the text content with HTML entities unescaped, but only for
 * elements inside a text container; other text elements produce nothing.
 *
 * @see ModelTextElement
 */
internal class ModelTextElementTemplate : LlmsTxtTemplate<ModelTextElement>() {
    override val elementName: String = "MODEL_TEXT_ELEMENT"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        if (element !is ModelTextElement) {
            return ""
        }

        // Text outside a text container is dropped entirely, so whitespace between structural tags
        // never reaches the output.
        if (!element.isInTextContainer()) {
            return ""
        }

        // Entities are unescaped so the plain-text output reads "a & b" instead of "a &amp; b";
        // the markdown is not HTML and would otherwise show the raw entity.
        return StringEscapeUtils.unescapeHtml4(element.getTextContent())
    }
}
