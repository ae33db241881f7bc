/*
 * Renders an InlineFrameTag as one iframe HTML string without pretty printing, with its border,
 * height and width in an inline style and its content inside the frame.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.iframe
import kotlinx.html.style
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.InlineFrameTag

/**
 * Render the inline frame tag.
 */
class InlineFrameTagTemplate : Template<InlineFrameTag>() {
    override val elementName: String = "inline-frame"

    override fun render(renderer: Renderer, element: InlineFrameTag): String =
        htmlTemplate().iframe {
            // The src attribute is set only when the tag has a source, so a null source leaves it
            // out.
            element.src?.let { src = it }
            style = "border: ${element.border}; height: ${element.height}; width: ${element.width};"
            // Content is written raw, without HTML escaping.
            unsafe {
                +element.content
            }
        }
}
