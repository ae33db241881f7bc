/*
 * Appends the TOC markup followed by the article content as raw, unescaped HTML.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class TocAndContentWriter(
    private val toc: String,
    private val content: String,
) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +(toc + content)
        }
    }
}
