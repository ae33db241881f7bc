/*
 * Styles prompt-title as 17px semibold text with a 24px line height, a 5px gap below and the
 * parent's color.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object PromptTitleCss : PdfCss() {
    override val name: String = "prompt-title"

    @Language("CSS")
    override val value: String = """
        .${name} {
            font-size: 17px;
            font-weight: 600;
            line-height: 24px;
            margin-bottom: 5px;
            color: inherit;
        }
        """
}
