/*
 * Emits the api-status-code PDF class, which only adds an 8px right margin after the element.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiHeaderStartCss : PdfCss() {

    override val name: String
        get() = "api-status-code"

    @Language("CSS")
    override val value: String = """
        .$name {
            margin-right: 8px;
        }
        """
}
