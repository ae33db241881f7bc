/*
 * Styles tab-title with 20px text and a 10px gap below it.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object TabTitleCss : PdfCss(){
    override val name: String = "tab-title"

    @Language("CSS")
    override val value: String = """
        .$name  {
            font-size: 20px;
            margin-bottom: 10px;
        }
        """
}
