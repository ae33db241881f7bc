/*
 * Declares an inline `font` element for kotlinx.html builders that always has a closing tag and is
 * usable in block or inline content.
 */
package nebula.core.compiler.renderer.templates.htmldsl.tags

import kotlinx.html.HTMLTag
import kotlinx.html.HtmlBlockInlineTag
import kotlinx.html.TagConsumer

open class Font(
    initialAttributes: Map<String, String>,
    override val consumer: TagConsumer<*>,
) : HTMLTag("font", consumer, initialAttributes, inlineTag = true, emptyTag = false), HtmlBlockInlineTag
