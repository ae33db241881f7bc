/*
 * Provides the def class rule: sixteen pixels of padding on the same background color that
 * header-row uses.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object DefCss : PdfCss() {
    override val name: String = "def"

    @Language("CSS")
    override val value: String = """
        .$name {
            padding: 16px;
            background: #e6e6e6;
        }
        """
}
