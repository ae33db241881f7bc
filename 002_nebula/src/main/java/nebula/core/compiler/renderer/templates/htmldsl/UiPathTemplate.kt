/*
 * Ties the ui-path element to the inline section-aware base template, with menupath as its CSS
 * class.
 */
package nebula.core.compiler.renderer.templates.htmldsl

class UiPathTemplate : AbstractInlineSectionAwareTemplate() {
    override val elementName: String = "ui-path"

    override val cssClass: String = "menupath"
}
