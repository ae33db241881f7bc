/*
 * Provides the control class rule, setting a dark text color, a sixteen-pixel size and a weight
 * above normal.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ControlCss : PdfCss() {
    override val name: String = "control"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: #19191c;
            font-size: 16px;
            font-weight: 670;
        }
        """
}
