/*
 * Defines a PDF stylesheet that fits images within their container's width and 90% of the viewport
 * height.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ImageCss : PdfCss() {
    override val name: String = "image"

    /**
     * Auto height keeps the image's proportions when either maximum shrinks it.
     */
    @Language("CSS")
    override val value: String = """
        .$name {
            max-width: 100%;
            max-height: 90vh;
            height: auto;
        }
        """
}
