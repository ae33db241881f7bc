/*
 * Styles the list class with disc bullets, replacing left padding with a 15px left margin.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ListCss : PdfCss() {
    override val name = "list"
    @Language("CSS") override val value = """
        .${name} {
            list-style-type: disc;
            padding-left: 0;
            margin-left: 15px;
        }
        """
}
