/*
 * Lets long api-header text break inside words by setting both overflow-wrap and its older
 * word-wrap alias.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiHeaderCss : PdfCss() {

    override val name: String
        get() = "api-header"

    @Language("CSS")
    override val value: String = """
        .$name {
            overflow-wrap: break-word;
            word-wrap: break-word;
        }
        """
}
