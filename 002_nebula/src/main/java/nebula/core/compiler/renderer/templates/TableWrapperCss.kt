/*
 * Makes table-wrapper clip overflow, size with border-box and inherit the surrounding font.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object TableWrapperCss : PdfCss(){
    override val name: String = "table-wrapper"

    @Language("CSS")
    override val value: String = """
        .$name {
            overflow: hidden;
            box-sizing: border-box;
            font: inherit;
        }
        """
}
