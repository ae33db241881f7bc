package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

/**
 * Emits the cover title unescaped, so any markup in the title reaches the page as HTML.
 */
internal class PdfGeneratorCreateCoverPageClosure1x2x1x1x2x1(private val generator: PdfGenerator) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +generator.coverOptions.title
        }
    }
}
