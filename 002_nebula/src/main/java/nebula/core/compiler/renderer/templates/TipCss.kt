/*
 * Supplies a PdfCss rule for the tip class that gives tips a faint translucent background.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object TipCss : PdfCss() {
    override val name: String get() = "tip"

    @get:Language("CSS")
    override val value: String =
        """
        .$name {
            background-color: rgba(25, 25, 28, .05);
        }
        """
}
