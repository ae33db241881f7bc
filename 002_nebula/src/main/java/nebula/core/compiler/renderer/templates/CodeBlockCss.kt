/*
 * Provides the code-block class rule: a rounded, lightly tinted box with no padding that clips
 * overflow, disables ligatures and breaks long words at any character.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object CodeBlockCss : PdfCss() {
    override val name: String = "code-block"

    @Language("CSS")
    override val value: String = """
        .$name {
            overflow: hidden;
            position: relative;
            padding: 0;
            border-radius: 8px;
            font-variant-ligatures: none;
            background-color: rgba(25, 25, 28, .05);
            word-break: break-all;
        }
        """
}
