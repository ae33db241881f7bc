package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

/**
 * Gives elements with the note class a translucent background with alpha 0.2.
 */
object NoteCss : PdfCss() {
    override val name = "note"
    @Language("CSS") override val value = """
        .${name} {
            background: rgba(77, 187, 95, .2);
        }
        """
}
