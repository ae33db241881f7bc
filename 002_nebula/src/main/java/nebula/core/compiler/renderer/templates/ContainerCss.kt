/*
 * Provides the container class rule: a block capped at full width that clips overflow and asks the
 * renderer not to break it across pages.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object ContainerCss : PdfCss() {
    override val name: String = "container"

    @Language("CSS")
    override val value: String = """
        .$name {
            max-width: 100%;
            overflow: hidden;
            page-break-inside: avoid;
            display: block;
        }
        """
}
