/*
 * Defines the api-content-type PDF class, which shrinks matching text to a fixed 12px font size.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiContentTypeCss : PdfCss() {

    override val name: String
        get() = "api-content-type"

    @Language("CSS")
    override val value: String = """
        .$name {
            font-size: 12px;
        }
        """
}
