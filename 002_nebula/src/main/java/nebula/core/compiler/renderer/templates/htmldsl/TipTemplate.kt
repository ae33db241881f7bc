/*
 * Configures the shared admonition block template for tip elements.
 */
package nebula.core.compiler.renderer.templates.htmldsl

class TipTemplate : AbstractAdmonitionBlockTemplate() {
    override val elementName = "tip"

    override val type = "tip"
}
