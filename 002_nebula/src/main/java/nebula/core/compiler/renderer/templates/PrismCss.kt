/*
 * Keeps any element with the prism class on one page, then appends the PrismJs highlighting
 * stylesheet.
 */
package nebula.core.compiler.renderer.templates

import com.intellij.writerside.nebula.javascript.PrismJs
import org.intellij.lang.annotations.Language

object PrismCss :PdfCss(){
    override val name: String = "prism"

    @Language("CSS")
    override val value: String = """
        .$name {
            page-break-inside: avoid;
        }
        
        ${PrismJs.css}
        """
}
