/*
 * Declares the api-block PDF style: a padded box with rounded corners and a small bottom gap.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ApiBlockCss : PdfCss() {

    override val name: String
        get() = "api-block"

    @Language("CSS")
    override val value: String = """
        .$name {
            padding: 15px 15px 10px 15px;
            border-radius: 5px;
            margin-bottom: 5px;
        }
        """
}
