/*
 * Renders a before/after comparison container whose data-comparing attribute sets the layout. Each
 * side is rendered through the renderer. A missing side is replaced by a placeholder code block
 * titled with a localized message, so the container always gets two children in before, after
 * order.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.DIV
import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Compare
import nebula.util.i18n.NebulaBundle

class CompareTemplate : Template<Compare>() {
    override val elementName: String = "compare"

    override fun render(renderer: Renderer, element: Compare): String {
        val data = Data(renderer, element)

        return htmlTemplate().div("code-comparer") {
            id = element.id
            attributes["data-comparing"] = data.comparing
            optionalSectionAttribute(element)
            codeBlockOrEmpty(data.before, "tags.compare.before")
            codeBlockOrEmpty(data.after, "tags.compare.after")
        }
    }

    private fun DIV.codeBlockOrEmpty(codeBlockContent: String?, emptyMessageKey: String) {
        // Present content is already rendered HTML, so it is inserted unescaped.
        if (codeBlockContent != null) unsafe { +codeBlockContent } else emptyCodeBlock(emptyMessageKey)
    }

    private fun DIV.emptyCodeBlock(emptyMessageKey: String) = div("code-block") {
        // The placeholder reuses code-block markup with language "none", so it carries only a
        // title and no code.
        attributes["data-lang"] = "none"
        attributes["data-title"] = NebulaBundle.message(emptyMessageKey)
    }

    class Data(renderer: Renderer, element: Compare) {
        /**
         * Only TOP_BOTTOM maps to "horizontally"; every other style yields "vertically".
         */
        val comparing = if (element.style == Compare.CompareStyle.TOP_BOTTOM) "horizontally" else "vertically"
        val before = element.beforeCode?.let { renderer.process(it) }
        val after = element.afterCode?.let { renderer.process(it) }
    }
}
