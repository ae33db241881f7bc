/*
 * Provides the compact-def class rule, which fixes an element's width at twelve percent of its
 * container.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CompactDefCss : PdfCss() {
    override val name: String = "compact-def"

    @Language("CSS")
    override val value: String = """
        .$name {
            width: 12%;
        }
        """
}
