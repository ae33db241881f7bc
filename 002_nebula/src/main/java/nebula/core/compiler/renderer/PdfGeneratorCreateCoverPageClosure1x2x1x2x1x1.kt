package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class PdfGeneratorCreateCoverPageClosure1x2x1x2x1x1(private val generator: PdfGenerator) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +with(generator) { coverOptions.copyright.adaptForHtml() }
        }
    }
}
