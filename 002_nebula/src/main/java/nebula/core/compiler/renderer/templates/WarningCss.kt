/*
 * Gives warning-class elements in PDF output a translucent reddish background.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object WarningCss : PdfCss() {
    override val name: String = "warning"

    @Language("CSS")
    override val value = """
        .$name {
            background: rgba(244, 92, 74, .2);
        }
        """
}
