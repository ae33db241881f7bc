/*
 * Elements carrying the list-lower-alpha class get lower-case letters, such as a, b, c, as
 * markers.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ListLowerAlphaCss : PdfCss() {
    override val name = "list-lower-alpha"
    @Language("CSS") override val value = """
        .${name} {
            list-style-type: lower-alpha;
        }
        """
}
