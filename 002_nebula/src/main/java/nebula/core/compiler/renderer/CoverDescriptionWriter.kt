/*
 * Writes the cover description as raw HTML, with each newline turned into <br> by adaptForHtml.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class CoverDescriptionWriter(private val generator: PdfGenerator) : (Unsafe) -> Unit {

    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +with(generator) { coverOptions.description.adaptForHtml() }
        }
    }
}
