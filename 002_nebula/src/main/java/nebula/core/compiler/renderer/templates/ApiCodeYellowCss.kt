/*
 * Provides the api-code-yellow PDF class, a one-property rule that recolors text and nothing else.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiCodeYellowCss : PdfCss() {

    override val name: String
        get() = "api-code-yellow"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: #f3c033;
        }
        """
}
