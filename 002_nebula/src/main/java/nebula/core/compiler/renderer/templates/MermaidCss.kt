/*
 * Builds the mermaid stylesheet from a rule that keeps each diagram on one page, followed by the
 * CSS text from MermaidJs.css.
 */
package nebula.core.compiler.renderer.templates

import com.intellij.writerside.nebula.javascript.MermaidJs

import org.intellij.lang.annotations.Language

object MermaidCss : PdfCss() {
    override val name = "mermaid"

    @Language("CSS")
    override val value = """
        .$name {
            page-break-inside: avoid;
        }
        
        ${MermaidJs.css}
        """
}
