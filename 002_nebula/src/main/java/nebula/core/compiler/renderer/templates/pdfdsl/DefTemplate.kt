/*
 * Renders one Def entry of a definition list as a bordered, detached div holding a dt title and a
 * dd body for PDF output. The parent Deflist's style chooses an extra width class for the title,
 * and whether both parts also get DefBlockCss. The title text is escaped and then inserted raw,
 * while the body is rendered from the element's children.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.HTMLTag
import kotlinx.html.attributesMapOf
import kotlinx.html.div
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe
import kotlinx.html.visit
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.BorderedElementCss
import nebula.core.compiler.renderer.templates.CompactDefCss
import nebula.core.compiler.renderer.templates.DefBlockCss
import nebula.core.compiler.renderer.templates.DefCss
import nebula.core.compiler.renderer.templates.DefinitionListDescriptionCss
import nebula.core.compiler.renderer.templates.DefinitionListTitleCss
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.MediumDefCss
import nebula.core.compiler.renderer.templates.NarrowDefCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.WideDefCss
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Def
import nebula.core.content.article.tags.Deflist

/**
 * PDF renderer template for [Def].
 */
class DefTemplate : PdfTemplate<Def>() {
    override val elementName: String
        get() = "def"

    override fun doRender(renderer: PdfRenderer, element: Def): String {
        // A Def whose parent is not a Deflist renders as an empty string, so it leaves no markup
        // at all.
        val deflist = element.parent as? Deflist
                ?: return ""

        // For example, NARROW gives NarrowDefCss for the title, while FULL gives null, so no width
        // class is added.
        val additionalTitleStyle = when (deflist.style) {
            Deflist.Style.COMPRESSED -> CompactDefCss
            Deflist.Style.NARROW -> NarrowDefCss
            Deflist.Style.MEDIUM -> MediumDefCss
            Deflist.Style.WIDE -> WideDefCss
            Deflist.Style.FULL -> null
        }

        // DefBlockCss is used only when a width class was chosen. NARROW gives the dt both
        // NarrowDefCss and DefBlockCss, and the dd DefBlockCss. FULL passes null for both.
        val additionalStyle = additionalTitleStyle?.let { DefBlockCss }

        return createHTML().div(
            classes(
                renderer,
                DefCss,
                BorderedElementCss,
                DetachedCss,
            ),
        ) {
            // dt/dd are emitted as plain tags inside the div
            HTMLTag("dt", consumer, attributesMapOf("class", null), null, false, false).visit {
                // The initial null class from `attributesMapOf` is overwritten here, and all
                // attributes are set before `unsafe` writes the text content.
                attributes["id"] = element.getGlobalPdfId()
                attributes["class"] = classes(renderer, DefinitionListTitleCss, additionalTitleStyle, additionalStyle)
                optionalSectionAttribute(element)
                // The title is escaped by `escapePotentiallyEscapedText` and then written without
                // further escaping. A null result becomes an empty dt.
                unsafe {
                    +(ArticleRenderUtils.escapePotentiallyEscapedText(element.title) ?: "")
                }
            }
            // The dd gets the description class plus the same optional DefBlockCss as the title,
            // so both halves share the same block styling.
            HTMLTag("dd", consumer, attributesMapOf("class", null), null, false, false).visit {
                attributes["class"] = classes(renderer, DefinitionListDescriptionCss, additionalStyle)
                includeChildren(renderer, element)
            }
        }
    }
}
