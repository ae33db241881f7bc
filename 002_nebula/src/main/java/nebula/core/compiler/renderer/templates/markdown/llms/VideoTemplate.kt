/*
 * Renders a video as a Markdown link whose text is "Video" or "Video: " plus a description, and
 * whose target is the video's source path.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import com.intellij.writerside.nebula.text.removeExtraSpaces
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.content.article.tags.Video
import nebula.core.model.ModelBaseXmlElement
import org.apache.commons.text.StringEscapeUtils

class VideoTemplate : LlmsTxtTemplate<Video>() {
    override val elementName: String = "video"

    override fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String {
        val video = element.assert<Video> { return "" }

        // Source prefers the media path of videoFileSource, then src, then an empty string.
        val src = video.videoFileSource?.toHtmlMediaSourcePath(renderer.product, false) ?: video.src.orEmpty()
        // The title is used when non-empty; otherwise the rendered children serve as the
        // description.
        val rawDescription = renderTitle(renderer, video)
            .takeIf { it.isNotEmpty() }
            ?: renderChildren(renderer, video)
        // HTML entities are decoded before whitespace cleanup, and link-text escaping runs last so
        // its escapes are kept.
        val description = StringEscapeUtils.unescapeHtml4(rawDescription)
            .removeExtraSpaces()
            .trim()
            .escapeMarkdownLinkDescription()

        // An empty description gives "[Video](src)".
        val formattedDescription = if (description.isEmpty()) "Video" else "Video: $description"

        return "[$formattedDescription]($src)"
    }
}
