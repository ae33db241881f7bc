/*
 * Renders a list tag as an HTML ol or ul string for the PDF output. doRender first builds a Data
 * snapshot, which picks the tag name, the extra CSS class and the type and start attributes, and
 * renders the child elements through the renderer. It then writes all of these onto one HTMLTag
 * and finalizes that tag into a string.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.HTMLTag
import kotlinx.html.attributesMapOf
import kotlinx.html.unsafe
import kotlinx.html.visitAndFinalize

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.ListCss
import nebula.core.compiler.renderer.templates.ListDecimalCss
import nebula.core.compiler.renderer.templates.ListLowerAlphaCss
import nebula.core.compiler.renderer.templates.ListNoneCss
import nebula.core.compiler.renderer.templates.PdfCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.notNullAttribute
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.ListTag

class ListTemplate : PdfTemplate<ListTag>() {
    override val elementName: String = "list"

    override fun doRender(
        renderer: PdfRenderer,
        element: ListTag,
    ): String {
        val data = Data(element, renderer)
        val listTagName = if (data.isOrdered) "ol" else "ul"
        val consumer = htmlTemplate()
        // The tag is built by hand so that its name can be chosen at run time. visitAndFinalize
        // feeds it to the consumer from htmlTemplate and returns that consumer's finished text.
        return HTMLTag(
            listTagName,
            consumer,
            attributesMapOf("class", classes(renderer, ListCss, data.additionalCss)),
            null,
            false,
            false,
        ).visitAndFinalize(consumer) {
            attributes["id"] = element.getGlobalPdfId()
            notNullAttribute("type", data.typeAttributeValue)
            notNullAttribute("start", data.startAttributeValue)
            optionalSectionAttribute(element)
            // The children were already rendered to HTML by renderer.process, so they are inserted
            // unescaped.
            unsafe {
                +data.content
            }
        }
    }

    class Data(
        element: ListTag,
        renderer: PdfRenderer,
    ) {
        val startAttributeValue: String = element.start.toString()

        private val listStyle: ListTag.ListStyle = element.listStyle
        val isOrdered: Boolean = listStyle.isOrdered()

        /**
         * Only these three styles add a style-specific class next to ListCss; any other style
         * leaves this null.
         */
        val additionalCss: PdfCss? =
            when (listStyle) {
                ListTag.ListStyle.DECIMAL -> ListDecimalCss
                ListTag.ListStyle.ALPHA_LOWER -> ListLowerAlphaCss
                ListTag.ListStyle.NONE -> ListNoneCss
                else -> null
            }

        val content: String = renderer.process(element.contentElements)

        /**
         * For example, an ordered style whose value is "decimal" gives ol with type="1". An
         * unordered style gives null here, whatever its value.
         */
        val typeAttributeValue: String? = if (isOrdered) {
            // decimal lists get type 1, every other ordered style gets type a
            if (listStyle.value == "decimal") "1" else "a"
        } else null
    }
}
