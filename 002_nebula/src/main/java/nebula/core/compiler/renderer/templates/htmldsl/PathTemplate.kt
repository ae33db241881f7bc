/*
 * Renders path elements through the inline section-aware template, using CSS class filepath.
 */
package nebula.core.compiler.renderer.templates.htmldsl

class PathTemplate : AbstractInlineSectionAwareTemplate() {
    override val elementName: String = "path"
    override val cssClass: String = "filepath"
}
