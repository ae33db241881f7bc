/*
 * Styles the main-title class as 40px text, with zero margin above and 24px of padding below it.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object MainTitleCss : PdfCss() {
    override val name = "main-title"
    @Language("CSS") override val value = """
        .${name} {
            padding-bottom: 24px;
            margin-top: 0;
            font-size: 40px;
            margin-block-start: 0;
            margin-block-end: 0;
        }
        """
}
