/*
 * Styles prompt-content as a padded flex item that may grow and shrink and clips overflowing
 * content.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object PromptContentCss : PdfCss(){
    override val name: String = "prompt-content"

    @Language("CSS")
    override val value: String = """
        .${name} {
            padding: 15px;
            overflow: hidden;
            flex: 1 1 auto;
        }
        """
}
