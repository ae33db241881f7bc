/*
 * Reads a table's border attribute into a BorderStyle, using the default when it is missing or
 * blank, and also when it is unknown, after recording MRK066 on the table.
 */
package nebula.core.content.article.tags

import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem

fun Table.findBorderStyle(): BorderStyle {
    val borderStyle = getProperty("border")
    return if(borderStyle.isNullOrBlank()) {
        BorderStyle.BORDER_STYLE_DEFAULT
    } else {
        BorderStyle.findByAttributeValue(borderStyle) ?: run {
            addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK066, this, borderStyle))
            BorderStyle.BORDER_STYLE_DEFAULT
        }
    }
}
