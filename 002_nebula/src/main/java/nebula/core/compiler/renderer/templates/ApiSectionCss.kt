/*
 * Defines the api-section PDF class, which limits width to three quarters of the container and
 * adds a 12px bottom gap.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiSectionCss : PdfCss() {

    override val name: String
        get() = "api-section"

    @Language("CSS")
    override val value: String = """
        .$name {
            width: 75%;
            margin-bottom: 12px;
        }
        """
}
