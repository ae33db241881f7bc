package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

/**
 * Emits the cover title unescaped, so any markup in the title reaches the page as HTML.
 */
internal class CoverTitleWriter(private val generator: PdfGenerator) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +generator.coverOptions.title
        }
    }
}
