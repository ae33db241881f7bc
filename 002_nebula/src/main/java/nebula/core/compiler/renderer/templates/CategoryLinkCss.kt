/*
 * Provides the category-link class rule, which removes left indentation and the top block margin
 * and keeps only a small bottom padding.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CategoryLinkCss : PdfCss() {
    override val name: String = "category-link"

    @Language("CSS")
    override val value: String = """
        .$name {
            margin-left: 0;
            padding-inline-start: 0;
            margin-block-start: 0;
            padding-bottom: 4px;
        }
        """
}
