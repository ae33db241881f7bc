/*
 * Renders an inline code element. Its children go through the renderer, and the result is trimmed
 * and has Utils.DOUBLE_SPACE matches replaced by one space. The text is then inserted unescaped
 * into a code tag.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.code
import kotlinx.html.id
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Code
import nebula.util.Utils

class CodeTemplate : Template<Code>() {
    override val elementName: String = "code"

    override fun render(renderer: Renderer, element: Code): String {
        val data = Data(renderer, element)
        return htmlTemplate().code("code") {
            id = element.id
            optionalSectionAttribute(element)

            // Inserted with unsafe because the content is markup already produced by
            // renderer.process, so it must not be escaped again.
            unsafe {
                +data.content
            }
        }
    }

    class Data(renderer: Renderer, element: Code) {
        val content =
            Utils.DOUBLE_SPACE.matcher(renderer.process(element.children).trim()).replaceAll(" ")
    }
}
