/*
 * Provides the flex class rule, which makes an element a flex container for its children.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object FlexCss : PdfCss() {
    override val name: String = "flex"

    @Language("CSS")
    override val value: String = """
        .$name {
            display: flex;
        }
        """
}
