/*
 * Removes list markers completely from elements that carry the list-none class.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ListNoneCss : PdfCss() {
    override val name = "list-none"
    @Language("CSS") override val value = """
        .${name} {
            list-style-type: none;
        }
        """
}
