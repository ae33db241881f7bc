/*
 * Provides the emphasis class rule, which italicizes text and takes its color and weight from the
 * surrounding element.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object EmphasisCss : PdfCss() {
    override val name: String = "emphasis"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: inherit;
            font-weight: inherit;
            font-style: italic;
        }
        """
}
