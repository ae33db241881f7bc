/*
 * Styles the keystroke class as a fixed-height bordered box that centres its label and stays on
 * one line.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object KeystrokeCss : PdfCss() {
    /**
     * Declared before value, whose initializer reads it through ${name}; if the two were swapped,
     * the selector would be built as ".null".
     */
    override val name = "keystroke"
    @Language("CSS") override val value = """
        .${name} {
            position: relative;
            display: inline-flex;
            justify-content: center;
            align-items: center;
            box-sizing: border-box;
            min-width: 22px;
            height: 22px;
            margin: 0 1px 2px;
            padding: 3px;
            border: 1px solid rgba(25, 25, 28, .2);
            border-radius: 4px;
            white-space: nowrap;
            background: rgba(25, 25, 28, .05);
            font-family: inherit;
            font-size: 14px;
            font-weight: 400;
            line-height: 1em;
            transition: border-color .5s;
        }
        """
}
