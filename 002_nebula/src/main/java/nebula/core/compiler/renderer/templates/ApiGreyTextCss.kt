/*
 * Defines the api-grey-text PDF class, a single-property rule that changes only the text color.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiGreyTextCss : PdfCss() {

    override val name: String
        get() = "api-grey-text"

    @Language("CSS")
    override val value: String = """
        .$name {
            color: #67686b;
        }
        """
}
