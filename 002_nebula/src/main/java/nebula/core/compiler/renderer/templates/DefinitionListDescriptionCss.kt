/*
 * Provides the definition-list-description class rule, which offsets the element twelve pixels
 * from above and two pixels from the left.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object DefinitionListDescriptionCss : PdfCss() {
    override val name: String = "definition-list-description"

    @Language("CSS")
    override val value: String = """
        .$name {
            margin-top: 12px;
            margin-left: 2px;
        }
        """
}
