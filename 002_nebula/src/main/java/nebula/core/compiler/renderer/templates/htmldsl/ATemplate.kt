/*
 * Renders an A tag element as HTML, choosing between two shapes. When the element has a non-blank
 * usable href, the result is an anchor with tooltip and external-link attributes. Otherwise, the
 * result is a span that keeps the same id and section attribute. Data reads the href and the
 * external and mailto flags once per render. Both branches use renderedLinkTitle for their inner
 * HTML.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.a
import kotlinx.html.id
import kotlinx.html.span
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.escapePotentiallyEscapedText
import nebula.core.content.article.tags.A

class ATemplate : Template<A>() {

    override val elementName: String = "a"

    override fun render(renderer: Renderer, element: A): String {

        val data = Data(element)

        return if (!data.usableHref.isNullOrBlank()) {
            htmlTemplate().a {
                href = data.usableHref

                id = element.id

                optionalSectionAttribute(element)

                notNullAttribute("data-tooltip", element.description?.preventDoubleEscaping())

                if (data.isExternal) {
                    attributes["data-external"] = "true"
                }

                // The rel attribute is set only on external links that are not mailto, while
                // data-external marks every external link, including mailto ones.
                if (data.isExternal && !data.isMailTo) {
                    attributes["rel"] = "noopener noreferrer"
                }

                unsafe {
                    +element.renderedLinkTitle(renderer)
                }
            }


        } else {
            // Without a usable href the link is rendered as plain inline text
            htmlTemplate().span {
                id = element.id

                optionalSectionAttribute(element)

                unsafe {
                    +element.renderedLinkTitle(renderer)
                }
            }
        }
    }

    //region Helpers
    class Data(element: A) {
        val usableHref = element.usableHref
        val isExternal = element.isExternal
        /**
         * isMailTo stays false for any link that is not external, whatever the element's isMailto
         * returns.
         */
        val isMailTo = isExternal && element.isMailto
    }

    private fun A.renderedLinkTitle(renderer: Renderer): String {

        // If the rendered children are empty or whitespace only, the escaped simpleTitle is used
        // as the link text instead.
        return renderer.process(children)
            .takeIf { it.isNotBlank() } ?: simpleTitle.escapePotentiallyEscapedText()
    }


    //endregion
}
