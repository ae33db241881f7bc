/*
 * Zeroes the block margins of paragraphs inside prompt-content-p; the selector expands to
 * ".prompt-content-p p".
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object PromptContentPCss : PdfCss() {
    override val name: String = "prompt-content-p"

    @Language("CSS")
    override val value: String = """
        .${name} p {
            margin-block-start: 0;
            margin-block-end: 0;
        }
        """
}
