/*
 * Renders a procedure tag as a bordered section holding an optional heading and an ordered list of
 * its child steps. Its CSS classes are registered through classes() before the markup that uses
 * them is produced. The list style depends on the procedure's type value.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import com.intellij.openapi.util.text.StringUtil
import kotlinx.html.h3
import kotlinx.html.id
import kotlinx.html.ol
import kotlinx.html.section
import kotlinx.html.unsafe
import kotlinx.html.stream.createHTML
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.BorderedElementCss
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.ListCss
import nebula.core.compiler.renderer.templates.ListDecimalCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.ProcedureStepsCss
import nebula.core.compiler.renderer.templates.wrapEmojisInSpans
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.Procedure

class ProcedureTemplate : PdfTemplate<Procedure>() {
    override val elementName: String = "procedure"
    override fun doRender(renderer: PdfRenderer, element: Procedure): String {
        val css = classes(renderer, ProcedureStepsCss, BorderedElementCss, DetachedCss)
        return createHTML().section(classes = css) {
            // A null result becomes an empty string. The title is later inserted through unsafe,
            // so it is not escaped a second time.
            val title = ArticleRenderUtils.escapePotentiallyEscapedText(element.title) ?: ""
            optionalSectionAttribute(element)

            // The heading, and so the global anchor id, exists only when the title has a
            // non-whitespace character.
            if (!StringUtil.isEmptyOrSpaces(title)) {
                h3 {
                    this@h3.id = element.getGlobalPdfId()
                    unsafe { +title.wrapEmojisInSpans() }
                }
            }

            // For type "choices" the list gets ListCss passed twice. Any other type value pairs
            // ListCss with ListDecimalCss.
            val css = if (element.type.value == "choices") ListCss else ListDecimalCss
            val listStyles = classes(renderer, ListCss, css)
            ol(classes = listStyles) {
                // Children render inside the ol, so each step's output becomes part of this list.
                includeChildren(renderer, element)
            }
        }
    }
}
