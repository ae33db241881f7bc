/*
 * Gives each list-item element 6px of space above and below, plus a 4px left indent.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ListItemCss : PdfCss() {
    override val name = "list-item"
    @Language("CSS") override val value = """
        .${name} {
            margin-top: 6px;
            margin-bottom: 6px;
            margin-left: 4px;
        }
        """
}
