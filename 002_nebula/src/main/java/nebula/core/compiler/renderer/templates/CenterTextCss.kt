/*
 * Provides the center-text class rule, which centers inline content inside its box rather than
 * moving the box itself.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CenterTextCss : PdfCss() {
    override val name: String = "center-text"

    @Language("CSS")
    override val value: String = """
        .$name {
            text-align: center;
        }
        """
}
