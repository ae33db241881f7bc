/*
 * Writes an already joined CSS string, unescaped, into a style element.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe

internal class CssWriter(private val stringCss: String) : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +stringCss
        }
    }
}
