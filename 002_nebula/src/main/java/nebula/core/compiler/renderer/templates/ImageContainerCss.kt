/*
 * Defines a PDF stylesheet that stops elements with this class from growing wider than the
 * viewport.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ImageContainerCss : PdfCss() {
    override val name: String = "image-container"

    @Language("CSS")
    override val value: String = """
        .$name {
            max-width: 100vw;
        }
        """
}
