/*
 * Renders the tip admonition block through AbstractAdmonitionBlockTemplate, supplying only its
 * element name.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

class TipTemplate : AbstractAdmonitionBlockTemplate() {
    override val elementName = "tip"
}
