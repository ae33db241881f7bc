/*
 * Defines PdfCss rules for the tldr class: a full-width, bordered, padded column box whose
 * paragraphs lose their margin and bottom padding.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object TldrCss : PdfCss() {
    /**
     * The name is interpolated into both selectors in value, so changing it renames both rules
     * together.
     */
    override val name: String get() = "tldr"

    @get:Language("CSS")
    override val value: String =
        """
        .$name {
            display: inline-flex;
            flex-flow: column nowrap;
            justify-content: flex-start;
            align-items: flex-start;
            width: 100%;
            max-width: 100vw;
            padding: 16px;
            border: 1px solid #d1d1d2;
            border-radius: 6px
        }
        
        .$name p {
            margin: 0;
            padding-bottom: 0;
        }
        """
}
