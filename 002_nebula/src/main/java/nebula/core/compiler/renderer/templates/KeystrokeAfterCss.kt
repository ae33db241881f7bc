/*
 * Puts a '+' after every keystroke-after element except the last, so three keys read
 * "Ctrl+Shift+A".
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object KeystrokeAfterCss : PdfCss() {
    override val name = "keystroke-after"
    @Language("CSS") override val value = """
        .${name}:not(:last-child):after {
            content: '+';
            font-size: 10px;
        }
        """
}
