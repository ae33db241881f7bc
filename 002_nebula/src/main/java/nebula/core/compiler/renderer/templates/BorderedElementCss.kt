/*
 * Defines the bordered-element PDF class, a 1px solid border whose hidden overflow clips content
 * at the border.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object BorderedElementCss : PdfCss() {

    override val name: String
        get() = "bordered-element"

    @Language("CSS")
    override val value: String = """
        .$name {
            border: 1px solid #c4c4c4;
            overflow: hidden;
        }
        """
}
