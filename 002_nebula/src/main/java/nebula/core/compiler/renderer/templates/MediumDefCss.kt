package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

/**
 * Sets elements with the medium-def class to 33% of their container's width.
 */
object MediumDefCss : PdfCss() {
    override val name = "medium-def"
    @Language("CSS") override val value = """
        .${name} {
            width: 33%;
        }
        """
}
