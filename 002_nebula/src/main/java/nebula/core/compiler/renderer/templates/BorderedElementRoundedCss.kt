/*
 * Uses the same 1px border and clipping as bordered-element, plus a 7px radius; hidden overflow
 * also clips children to the rounded corners.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object BorderedElementRoundedCss : PdfCss() {

    override val name: String
        get() = "bordered-element-rounded"

    @Language("CSS")
    override val value: String = """
        .$name {
            border: 1px solid #c4c4c4;
            border-radius: 7px;
            overflow: hidden;
        }
        """
}
