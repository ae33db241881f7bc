/*
 * Starts each element carrying the topic class on a new page in PDF output.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object TopicCss : PdfCss() {
    override val name: String = "topic"

    @Language("CSS")
    override val value = """
        .$name {
            page-break-before: always;
        }
        """
}
