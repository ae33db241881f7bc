/*
 * Registers control elements as inline section-aware templates with the "control" CSS class.
 */
package nebula.core.compiler.renderer.templates.htmldsl

class ControlTemplate : AbstractInlineSectionAwareTemplate() {
    override val elementName = "control"
    override val cssClass = "control"
}
