/*
 * Renders a response element as a section classed with ApiSectionCss, containing its children's
 * rendered output.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import com.intellij.writerside.nebula.apidoc.tags.ApiDocResponseTag
import kotlinx.html.section
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.ApiSectionCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.pdfdsl.classes

class ApiDocResponseTemplate: PdfTemplate<ApiDocResponseTag>() {
    override val elementName: String = "response"

    override fun doRender(renderer: PdfRenderer, element: ApiDocResponseTag): String {
        // Uses a section rather than the div the request template uses, and passes the classes
        // positionally as the section's first argument.
        return htmlTemplate().section(classes(renderer, ApiSectionCss)) {
            includeChildren(renderer, element)
        }
    }
}
