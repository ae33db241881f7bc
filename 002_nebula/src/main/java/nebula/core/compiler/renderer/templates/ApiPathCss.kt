/*
 * Defines the api-path PDF class, which only indents matching elements with a 15px left margin.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiPathCss : PdfCss() {

    override val name: String
        get() = "api-path"

    @Language("CSS")
    override val value: String = """
        .$name {
            margin-left: 15px;
        }
        """
}
