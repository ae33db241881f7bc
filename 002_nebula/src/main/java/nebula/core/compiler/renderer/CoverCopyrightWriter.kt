package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class CoverCopyrightWriter(private val generator: PdfGenerator) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +with(generator) { coverOptions.copyright.adaptForHtml() }
        }
    }
}
