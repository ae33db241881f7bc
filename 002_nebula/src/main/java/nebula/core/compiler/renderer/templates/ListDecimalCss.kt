/*
 * Elements with the list-decimal class get numbers as their list markers.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ListDecimalCss : PdfCss() {
    override val name = "list-decimal"
    @Language("CSS") override val value = """
        .${name} {
            list-style-type: decimal;
        }
        """
}
