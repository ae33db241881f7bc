/*
 * Binds the warning element to the admonition block base, using warning as its admonition type.
 */
package nebula.core.compiler.renderer.templates.htmldsl

class WarningTemplate : AbstractAdmonitionBlockTemplate() {

    override val elementName: String = "warning"
    override val type: String = "warning"
}
