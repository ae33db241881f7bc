/*
 * Adapts Template for PDF output. The final render method calls doRender only when the renderer is
 * a PdfRenderer; any other renderer gets an empty string, and doRender is not called.
 */
package nebula.core.compiler.renderer.templates

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.model.ModelBaseElement

abstract class PdfTemplate<T: ModelBaseElement<*>> : Template<T>() {
    final override fun render(renderer: Renderer, element: T): String {
        return (renderer as? PdfRenderer)?.run {
            doRender(this, element)
        } ?: ""
    }

    abstract fun doRender(renderer: PdfRenderer, element: T): String
}
