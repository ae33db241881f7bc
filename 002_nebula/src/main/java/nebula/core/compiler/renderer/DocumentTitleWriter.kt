/*
 * Writes the generator's filename, unescaped, as the title text of the HTML document.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class DocumentTitleWriter(private val generator: PdfGenerator) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +generator.filename
        }
    }
}
