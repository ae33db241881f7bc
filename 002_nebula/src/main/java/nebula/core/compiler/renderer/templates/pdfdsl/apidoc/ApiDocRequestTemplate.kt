/*
 * Renders a request element as a div styled with DetachedCss, filled with whatever its child
 * elements render to.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.div
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.pdfdsl.classes
import nebula.core.model.ModelTagElement

class ApiDocRequestTemplate: PdfTemplate<ModelTagElement>() {
    override val elementName: String = "request"

    /**
     * Accepts any ModelTagElement rather than a request-specific tag type, and reads no properties
     * from it.
     */
    override fun doRender(renderer: PdfRenderer, element: ModelTagElement): String {
        return htmlTemplate().div(classes = classes(renderer, DetachedCss)) {
            includeChildren(renderer, element)
        }
    }
}
