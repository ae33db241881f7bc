/*
 * Defines the api-grey-block PDF class, giving matching blocks the same 0.05-alpha background that
 * api-endpoint uses.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiGreyBlockCss: PdfCss() {

    override val name: String
        get() = "api-grey-block"

    @Language("CSS")
    override val value: String = """
        .$name {
            background-color: rgba(25, 25, 28, .05);
        }
        """
}
