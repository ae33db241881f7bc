/*
 * Styles the api-endpoint PDF element as an inline flex row with vertically centered items,
 * padding, rounded corners and a faint translucent background.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiEndpointCss : PdfCss() {

    override val name: String
        get() = "api-endpoint"

    @Language("CSS")
    override val value: String = """
        .$name {
            display:inline-flex;
            align-items:center;
            padding:8px 16px;
            margin-bottom:12px;
            background-color: rgba(25, 25, 28, .05);
            border-radius:8px;
        }
        """
}
