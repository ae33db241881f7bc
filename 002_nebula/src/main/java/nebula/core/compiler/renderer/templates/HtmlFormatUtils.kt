package nebula.core.compiler.renderer.templates

import kotlinx.html.span
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.content.article.tags.Format

/**
 * Renders the children of the format element without the surrounding tag.
 */
fun renderChildrenContent(renderer: Renderer, element: Format): String {
    // The span exists only to collect the children; removing it leaves just their markup.
    return htmlTemplate().span {
        includeChildren(renderer, element)
    }.removeSurrounding("<span>", "</span>")
}

/**
 *  Application of formatters to format given content.
 */
fun formatContent(data: FormattingData, content: String, formatters: List<Formatter>): String {
    // Formatters run in list order, each on the previous result, so order changes the output;
    // those that don't accept the data are skipped.
    var formattedContent = content
    for (formatter in formatters) {
        if (formatter.accepts(data)) {
            formattedContent = formatter.format(data, formattedContent)
        }
    }

    return formattedContent
}
