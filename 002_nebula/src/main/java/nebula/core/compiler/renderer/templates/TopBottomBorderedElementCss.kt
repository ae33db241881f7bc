/*
 * Supplies PDF CSS for the class named in name, giving 40px top padding with overflow hidden.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object TopBottomBorderedElementCss : PdfCss() {
    override val name: String = "top-bottom-bordered-element"

    @Language("CSS")
    override val value = """
        .$name {
            padding-top: 40px;
            overflow: hidden;
        }
        """
}
