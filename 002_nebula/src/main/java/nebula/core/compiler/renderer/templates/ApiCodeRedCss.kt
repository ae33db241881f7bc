/*
 * Supplies the api-code-red PDF class; its single rule changes the text color only.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiCodeRedCss : PdfCss() {

    override val name: String
        get() = "api-code-red"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: #fa5c4a;
        }
        """
}
