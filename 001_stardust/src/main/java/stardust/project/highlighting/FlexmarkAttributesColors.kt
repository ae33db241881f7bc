/*
 * Declares editor colour keys for the parts of a Flexmark attribute block such as {title="x"}.
 * Each key falls back to an HTML tag or attribute colour, so a colour scheme that does not set the
 * key shows these parts like HTML. The separator, the quotes and the value share one fallback.
 */
package stardust.project.highlighting

import com.intellij.openapi.editor.XmlHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey

object FlexmarkAttributesColors {
    /*
     * Brackets
     */
    val FLEXMARK_ATTRIBUTES_BRACES = TextAttributesKey.createTextAttributesKey(
            "FLEXMARK_ATTRIBUTES_BRACES",
            XmlHighlighterColors.HTML_TAG
    )

    /*
     * Attribute names
     */
    val FLEXMARK_ATTRIBUTE_NAME = TextAttributesKey.createTextAttributesKey(
            "FLEXMARK_ATTRIBUTE_NAME",
            XmlHighlighterColors.HTML_ATTRIBUTE_NAME
    )

    /*
     * The equals sign
     */
    val FLEXMARK_ATTRIBUTE_SEPARATOR = TextAttributesKey.createTextAttributesKey(
            "FLEXMARK_ATTRIBUTE_SEPARATOR",
            XmlHighlighterColors.HTML_ATTRIBUTE_VALUE
    )

    /*
     * Quotes
     */
    val FLEXMARK_ATTRIBUTE_QUOTES = TextAttributesKey.createTextAttributesKey(
            "FLEXMARK_ATTRIBUTE_QUOTES",
            XmlHighlighterColors.HTML_ATTRIBUTE_VALUE
    )

    /*
     * Values
     */
    val FLEXMARK_ATTRIBUTE_VALUE = TextAttributesKey.createTextAttributesKey(
            "FLEXMARK_ATTRIBUTE_VALUE",
            XmlHighlighterColors.HTML_ATTRIBUTE_VALUE
    )
}
