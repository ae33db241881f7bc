/*
 * Sets secondary-title to 20px text and removes its inline-start and block margins, so it sits
 * flush.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object SecondaryTitleCss : PdfCss() {
    override val name: String = "secondary-title"

    @Language("CSS")
    override val value: String = """
        .${name} {
            font-size: 20px;
            margin-inline-start: 0;
            margin-block-end: 0;
            margin-block-start: 0;
        }
        """
}
