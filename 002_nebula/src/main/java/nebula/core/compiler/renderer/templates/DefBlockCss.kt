/*
 * Provides the def-block class rule, which lays an element out inline while it keeps block sizing.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object DefBlockCss : PdfCss() {
    override val name: String = "def-block"

    @Language("CSS")
    override val value: String = """
        .$name {
            display: inline-block;
        }
        """
}
