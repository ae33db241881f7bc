/*
 * Writes the imports string, directly followed by the wrapped style block, into the document head.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class ImportsAndCssWriter(
    private val imports: String,
    private val cssWrapped: String
) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +(imports + cssWrapped)
        }
    }
}
