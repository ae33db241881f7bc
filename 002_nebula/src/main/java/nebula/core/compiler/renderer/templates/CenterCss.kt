/*
 * Provides the center class rule, which centers an element horizontally by making it a block with
 * automatic side margins.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CenterCss : PdfCss() {
    override val name: String = "center"

    @Language("CSS")
    override val value: String = """
        .$name {
            display: block;
            margin-left: auto;
            margin-right: auto;
        }
        """
}
