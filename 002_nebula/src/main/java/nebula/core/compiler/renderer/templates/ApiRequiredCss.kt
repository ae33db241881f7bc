/*
 * Defines the api-required PDF class: colored text set 8px apart from what precedes it by a left
 * margin.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiRequiredCss : PdfCss() {

    override val name: String
        get() = "api-required"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: #307fff;
            margin-left: 8px;
        }
        """
}
