/*
 * Pads the procedure-steps container and removes the block margins of ordered lists inside it, so
 * the steps sit flush.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ProcedureStepsCss : PdfCss(){
    override val name: String = "procedure-steps"

    @Language("CSS")
    override val value: String = """
        .$name {
            box-sizing: border-box;
            padding: 8px 8px 2px 8px;
        }
        
        .$name ol {
            margin-block-end: 0;
            margin-block-start: 0;
        }
        """
}
