/*
 * Sizes wide-def elements in PDF output to half their container's width.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object WideDefCss : PdfCss() {
    override val name: String = "wide-def"

    @Language("CSS")
    override val value = """
        .$name {
            width: 50%;
        }
        """
}
