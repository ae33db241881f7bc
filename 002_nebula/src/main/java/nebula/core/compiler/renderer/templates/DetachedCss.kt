/*
 * Provides the detached class rule; in horizontal text the later margin-bottom overrides the
 * zeroed block-end margin, which leaves eight pixels below.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

object DetachedCss : PdfCss() {
    override val name: String = "detached"

    @Language("CSS")
    override val value: String = """
        .$name {
            margin-block-start: 0;
            margin-block-end: 0;
            margin-bottom: 8px;
        }
        """
}
