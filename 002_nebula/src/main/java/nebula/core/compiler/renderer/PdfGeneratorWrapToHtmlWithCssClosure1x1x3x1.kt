package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

/**
 * Writes the generator's filename as raw, unescaped markup.
 */
internal class PdfGeneratorWrapToHtmlWithCssClosure1x1x3x1(private val generator: PdfGenerator) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +generator.filename
        }
    }
}
