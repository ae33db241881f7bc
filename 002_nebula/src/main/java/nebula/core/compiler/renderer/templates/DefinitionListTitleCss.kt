/*
 * Provides the definition-list-title class rule: seventeen-pixel text on a twenty-four-pixel line,
 * with a heavier weight, a dark color and wrapping of overlong words.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object DefinitionListTitleCss : PdfCss() {
    override val name: String = "definition-list-title"

    @Language("CSS")
    override val value: String = """
        .$name {
            font-size: 17px;
            font-weight: 560;
            line-height: 24px;
            color: #19191c;
            overflow-wrap: break-word;
        }
        """
}
