/*
 * Reads a Format element's style strings once and exposes a flag for each named style, plus its
 * hex color.
 */
package nebula.core.compiler.renderer.templates

import nebula.core.content.article.tags.Format

class FormattingData(element: Format) {

    /**
     * This must stay above the flags, because Kotlin runs property initializers in order and the
     * flags read it.
     */
    private val styles = element.getStyleStrings()

    val isBold = styles.contains("bold")
    val isItalic = styles.contains("italic")
    val isStrikethrough = styles.contains("strikethrough")
    val isUnderline = styles.contains("underline")
    val isSubscript = styles.contains("subscript")
    val isSuperscript = styles.contains("superscript")

    val color = element.hexColor
}
