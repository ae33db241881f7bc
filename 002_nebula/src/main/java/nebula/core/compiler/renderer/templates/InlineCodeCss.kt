/*
 * Defines a PDF stylesheet that shows inline code as a rounded, grey-backed monospace run inside
 * the text.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object InlineCodeCss : PdfCss() {
    /**
     * Also used as the CSS class selector in value, so renaming it changes the selector.
     */
    override val name: String = "inline-code"

    @Language("CSS")
    override val value: String = """
        .$name {
            border-radius: 4px;
            display: inline;
            padding: 2px 1px;
            font-family: JetBrains Sans,monospace;
            background: #e6e6e6;
        }
        """
}
