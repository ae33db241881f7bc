package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

/**
 * Sets elements with the narrow-def class to 22% of their container's width.
 */
object NarrowDefCss : PdfCss() {
    override val name = "narrow-def"
    @Language("CSS") override val value = """
        .${name} {
            width: 22%;
        }
        """
}
