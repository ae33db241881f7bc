/*
 * Gives the prompt class a row flex direction, 16px regular text on a 24px line height, and no
 * left or right margins.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object PromptCss : PdfCss(){
    override val name: String = "prompt"

    @Language("CSS")
    override val value: String = """
        .${name} {
            flex-direction: row;
            letter-spacing: .0015em;
            font-size: 16px;
            font-weight: 400;
            line-height: 24px;
            margin-left: 0;
            margin-right: 0;
        }
        """
}
