/*
 * Defines the api-white-block PDF class, giving matching blocks a plain white background and
 * nothing more.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiWhiteBlockCss : PdfCss() {

    override val name: String
        get() = "api-white-block"

    @Language("CSS")
    override val value: String = """
        .$name {
            background-color: white;
        }
        """
}
