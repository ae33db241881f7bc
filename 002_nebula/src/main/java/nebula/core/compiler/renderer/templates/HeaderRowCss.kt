/*
 * Provides the header-row class rule, which gives the element the same background color as the def
 * class.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object HeaderRowCss : PdfCss() {
    override val name: String = "header-row"

    @Language("CSS")
    override val value: String = """
        .$name {
            background: #e6e6e6;
        }
        """
}
