/*
 * Writes the page number for one topic id, or an empty string when collectPageNumbers found no
 * page for it.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class TocPageNumberWriter(
    private val pageNumbers: Map<String, Int>,
    private val finalId: String
) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +(pageNumbers[finalId]?.toString() ?: "")
        }
    }
}
