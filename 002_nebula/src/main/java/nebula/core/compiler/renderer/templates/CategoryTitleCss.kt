/*
 * Provides the category-title class rule, which only adds eight pixels of bottom padding.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CategoryTitleCss : PdfCss() {
    override val name: String = "category-title"

    @Language("CSS")
    override val value: String = """
        .$name {
            padding-bottom: 8px;
        }
        """
}
