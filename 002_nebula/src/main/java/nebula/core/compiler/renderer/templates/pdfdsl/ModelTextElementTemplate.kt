/*
 * Renders a model text element as PDF-bound HTML text and reuses the section wrapping of the HTML
 * renderer.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.ModelTextElementTemplate as HtmlModelTextElementTemplate
import nebula.core.compiler.renderer.templates.wrapEmojisInSpans
import nebula.core.compiler.renderer.whitespace.createDefaultWhitespaceProcessor
import nebula.core.model.ModelTextElement

class ModelTextElementTemplate : PdfTemplate<ModelTextElement>() {
    override val elementName: String = "MODEL_TEXT_ELEMENT"

    override fun doRender(
        renderer: PdfRenderer,
        element: ModelTextElement,
    ): String {
        if(!element.isInTextContainer) {
            return ""
        }

        // Text outside a text container is dropped as an empty string. The default whitespace
        // processor runs first. wrapToSectionIfNeeded lives in the HTML template's scope, hence
        // with. Emoji spans are added last, so they also cover the text inside any section
        // wrapper.
        return with(HtmlModelTextElementTemplate) {
                createDefaultWhitespaceProcessor()
                    .process(
                        element,
                        element.textContent
                    ).wrapToSectionIfNeeded(
                element
            ) }.wrapEmojisInSpans()
    }
}
