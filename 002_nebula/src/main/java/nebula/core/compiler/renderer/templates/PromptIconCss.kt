/*
 * Fixes prompt-icon at a 24 by 24 pixel box that never grows or shrinks. It is offset 15px and
 * filled with the text color.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object PromptIconCss : PdfCss(){
    override val name: String = "prompt-icon"

    @Language("CSS")
    override val value: String = """
        .${name} {
            flex: 0 0 auto;
            margin-left: 15px;
            margin-top: 15px;
            fill: currentcolor;
            width: 24px;
            height: 24px;
        }
        """
}
