/*
 * Pads tab-content by 16px and strips borders, bottom margins and bottom padding from its direct
 * children.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object TabContentCss : PdfCss(){
    override val name: String = "tab-content"

    @Language("CSS")
    override val value: String = """
        .$name {
            padding: 16px;
        }
        
        .$name > *  {
            border: none;
            margin-bottom: 0;
            padding-bottom: 0;
        }
        """
}
