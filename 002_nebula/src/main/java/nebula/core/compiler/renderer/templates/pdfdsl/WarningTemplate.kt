/*
 * Reuses all admonition block rendering and binds it to the warning element.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

class WarningTemplate : AbstractAdmonitionBlockTemplate() {
    override val elementName: String = "warning"
}
