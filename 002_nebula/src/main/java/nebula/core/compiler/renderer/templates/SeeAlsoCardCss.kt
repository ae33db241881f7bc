/*
 * Gives each see-also-card 10px margin and padding and a 280px flex basis for laying cards in
 * rows.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object SeeAlsoCardCss : PdfCss() {
    override val name: String = "see-also-card"

    @Language("CSS")
    override val value: String = """
        .${name} {
            margin: 10px;
            padding: 10px;
            flex-basis: 280px;
        }
        """
}
