/*
 * Defines the category PDF class, which lets flex items wrap onto new lines and adds 8px of top
 * padding.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CategoryCss : PdfCss() {

    override val name: String
        get() = "category"

    @Language("CSS")
    override val value: String = """
        .$name {
            flex-wrap: wrap;
            padding-top: 8px;
        }
        """
}
