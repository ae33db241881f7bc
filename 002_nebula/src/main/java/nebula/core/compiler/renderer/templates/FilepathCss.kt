/*
 * Provides the filepath class rule: bold fifteen-pixel text in a dark color, with the line height
 * taken from the parent element.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object FilepathCss : PdfCss() {
    override val name: String = "filepath"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: #19191c;
            font-size: 15px;
            font-weight: 700;
            line-height: inherit;
        }
        """
}
