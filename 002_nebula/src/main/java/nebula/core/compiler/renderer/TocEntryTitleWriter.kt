/*
 * Appends one TOC entry title, already escaped and emoji-converted, as raw markup.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class TocEntryTitleWriter(private val entry: String) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +entry
        }
    }
}
