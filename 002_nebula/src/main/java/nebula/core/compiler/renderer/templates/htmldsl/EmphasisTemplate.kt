/*
 * Gives the emphasis tag the inherited inline, section-aware rendering with the CSS class
 * "emphasis".
 */
package nebula.core.compiler.renderer.templates.htmldsl

class EmphasisTemplate : AbstractInlineSectionAwareTemplate() {
    override val elementName: String = "emphasis"
    override val cssClass: String = "emphasis"
}
