/*
 * Provides the style rule for the category-item class; the selector comes from name, so both
 * change together.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CategoryItemCss : PdfCss() {
    override val name: String = "category-item"

    @Language("CSS")
    override val value: String = """
        .$name {
            margin-bottom: 4px;
            margin-block-end: 0;
        }
        """
}
