package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

/** Stylesheet to set an automatic height for a picture. */
object ImageAutoSizeCss : PdfCss() {
    /**
     * The name doubles as the CSS class selector in the value below.
     */
    override val name: String = "image-size"

    @Language("CSS")
    override val value: String = """
        .$name {
            height: auto;
        }
        """
}
