/*
 * Renders a category reference for PDF output as an HTML string: a wrapper div carrying the global
 * PDF id, holding either a row of cards or a titled ordered list. The layout depends only on
 * whether the direct parent is a card-style see-also block. The display name is looked up by the
 * element's ref among the categories declared in the help module. Each child element is rendered
 * separately through the renderer and inserted as raw markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.h4
import kotlinx.html.id
import kotlinx.html.li
import kotlinx.html.ol
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.BorderedElementCss
import nebula.core.compiler.renderer.templates.CategoryCss
import nebula.core.compiler.renderer.templates.CategoryItemCss
import nebula.core.compiler.renderer.templates.CategoryLinkCss
import nebula.core.compiler.renderer.templates.CategoryTitleCss
import nebula.core.compiler.renderer.templates.FlexCss
import nebula.core.compiler.renderer.templates.ListNoneCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.SeeAlsoCardCss
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Category
import nebula.core.content.article.tags.SeeAlso

class CategoryTemplate : PdfTemplate<Category>() {
    override val elementName = "category"

    override fun doRender(renderer: PdfRenderer, element: Category): String {
        // Cards layout only when the direct parent is a see-also block in card style
        val parent = element.parent
        val isCard = parent is SeeAlso && (parent.style == SeeAlso.SeeAlsoStyle.CARDS)

        // A null entry is passed when not a card, so the wrapper carries only CategoryCss in list
        // mode.
        val flexCss = if (isCard) FlexCss else null
        return createHTML().div(classes(renderer, CategoryCss, flexCss)) {
            id = element.getGlobalPdfId()
            optionalSectionAttribute(element)

            // Either the missing root or an unknown ref yields null here, which leaves an empty
            // heading rather than failing.
            val categoryName = element
                    .owner.helpModule
                    .categoriesOwner.root
                    ?.getDeclaredElementById(element.ref)
                    ?.getProperty("name")

            if (isCard) {
                // Each child becomes its own bordered flex card; order follows iteration of the
                // childElements map values, and no heading is emitted in this mode.
                element.childElements.values.forEach {
                    div(classes(renderer, BorderedElementCss, SeeAlsoCardCss, FlexCss)) {
                        unsafe {
                            raw(renderer.process(it))
                        }
                    }
                }
            } else {
                h4(classes(renderer, CategoryTitleCss)) {
                    // Inside kotlinx.html's unsafe block the text is written unescaped, so
                    // escaping rests entirely on escapePotentiallyEscapedText.
                    unsafe {
                        +(ArticleRenderUtils.escapePotentiallyEscapedText(categoryName) ?: "")
                    }
                }
                ol(classes(renderer, ListNoneCss, CategoryLinkCss)) {
                    element.childElements.values.forEach { child ->
                        li(classes(renderer, CategoryItemCss)) {
                            unsafe {
                                raw(renderer.process(child))
                            }
                        }
                    }
                }
            }
        }
    }
}
