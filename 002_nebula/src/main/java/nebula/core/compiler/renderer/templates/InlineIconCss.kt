/*
 * Defines a PDF stylesheet that vertically aligns inline icons with the middle of the surrounding
 * text.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object InlineIconCss : PdfCss() {
    override val name: String = "inline-icon"

    @Language("CSS")
    override val value: String = """
        .$name {
            vertical-align: middle;
        }
        """

}
