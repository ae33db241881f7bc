/*
 * Defines the article PDF class: relative positioning, so absolutely placed children anchor to it,
 * plus 24px of bottom padding.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ArticleCss : PdfCss() {

    override val name: String
        get() = "article"

    @Language("CSS")
    override val value: String = """
        .$name {
            position: relative;
            padding-bottom: 24px;
        }
        """
}
