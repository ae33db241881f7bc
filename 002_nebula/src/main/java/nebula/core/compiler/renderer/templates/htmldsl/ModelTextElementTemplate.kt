/*
 * Turns a model text element into HTML text. Elements outside a text container give nothing. Other
 * text goes through the default whitespace processor. During preview rendering the text may be
 * split into chunks with synthetic id markup after each one. Each piece is wrapped in a section
 * span when needed, and the pieces are joined with no separator.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import com.intellij.openapi.util.text.StringUtil
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.whitespace.createDefaultWhitespaceProcessor
import nebula.core.content.article.IDPositionMapperRenderCollection
import nebula.core.content.article.SyntheticIdElement
import nebula.core.model.ModelTextElement
import nebula.util.chunkWithEntities

class ModelTextElementTemplate : Template<ModelTextElement>() {

    override val elementName: String = "MODEL_TEXT_ELEMENT"

    override fun render(renderer: Renderer, element: ModelTextElement): String {
        // Text outside a text container becomes an empty string and skips whitespace processing
        // entirely.
        if (!element.isInTextContainer) {
            return ""
        }

        return createDefaultWhitespaceProcessor()
                .process(element, element.textContent)
                .chunkAndAddIdElementsIfNeeded(renderer, element)
                .joinToString(separator = "",
                        transform = { it.wrapToSectionIfNeeded(element) }
                )
    }

    // In preview rendering, long texts are split into chunks followed by synthetic id markup
    private fun String.chunkAndAddIdElementsIfNeeded(renderer: Renderer, element: ModelTextElement): List<String> {
        if (!renderer.isPreviewRenderer()) {
            return listOf(this)
        }

        // Chunking needs a positioned collector from the renderer. Without one, or for included
        // elements, or for text shorter than CHUNKED_SIZE, the text stays a single piece.
        val getPositionedCollector = with(IDPositionMapperRenderCollection) { renderer.getGetPositionedCollector() }
            ?: return listOf(this)
        if (element.isIncluded) {
            return listOf(this)
        }

        if (this.length < CHUNKED_SIZE) {
            return listOf(this)
        }

        // Each chunk is followed by its id markup, whose offset is index * CHUNKED_SIZE. For
        // example, the third chunk (index 2) gets offset 200.
        return this.chunkWithEntities(CHUNKED_SIZE)
            .mapIndexed { index, text ->
                val idElement = SyntheticIdElement.create(element, index * CHUNKED_SIZE)
                listOf(text, idElement.addAndGetTagMarkup(getPositionedCollector))
            }
            .flatten()
            .dropLast(0)
    }

    companion object {
        private const val CHUNKED_SIZE = 100

        /**
         * Pieces that are empty or only spaces come back unwrapped, as do all pieces of an element
         * that has no section.
         */
        internal fun String.wrapToSectionIfNeeded(element: ModelTextElement): String {
            if (!element.hasSection() || StringUtil.isEmptyOrSpaces(this)) {
                return this
            }
            return createSpanWithSection(element.section, this)
        }

        private fun createSpanWithSection(section: String, text: String): String {
            // The section value and text are concatenated as they are, without escaping.
            return "<span data-section=\"" + section + "\">" + text + "</span>"

        }

        /**
         * Only an AbstractRenderer with previewRendering set to true counts as a preview renderer.
         * Any other Renderer gives false.
         */
        private fun Renderer.isPreviewRenderer() = ((this as? AbstractRenderer)?.previewRendering == true)
    }
}
