/*
 * Writes the JBFontCss template text, unescaped, into the style element of the cover page.
 */
package nebula.core.compiler.renderer

import kotlinx.html.Unsafe
import nebula.core.compiler.renderer.templates.JBFontCss

internal object CoverFontCssWriter : (Unsafe) -> Unit {
    override fun invoke(unsafe: Unsafe) {
        with(unsafe) {
            +JBFontCss.value
        }
    }
}
