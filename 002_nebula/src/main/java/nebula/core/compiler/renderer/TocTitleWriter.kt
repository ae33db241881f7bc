/*
 * Writes the configured tocTitle as raw, unescaped markup into the TOC heading.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class TocTitleWriter(private val generator: PdfGenerator) : (Unsafe) -> Unit {

    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +generator.options.tocTitle
        }
    }
}
