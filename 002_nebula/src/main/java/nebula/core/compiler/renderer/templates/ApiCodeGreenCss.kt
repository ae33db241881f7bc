/*
 * Defines the api-code-green PDF class, which sets only the text color of matching elements.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiCodeGreenCss : PdfCss() {

    override val name: String
        get() = "api-code-green"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: #4dbb5f;
        }
        """
}
