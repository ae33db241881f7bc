/*
 * Pins a model tag to its file name and zero-based line and column, and renders them as a
 * one-based "file:line:column" string.
 */
package nebula.core.model

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.LineColumn

class ModelTagLocation(val tagElement: ModelTagElement, val lineColumn: LineColumn) {
    val fileName: String = tagElement.getOriginalPsiFile()?.name ?: "<???>"

    val textRange: TextRange = tagElement.textRange
    val uniqueId: String = "@${System.identityHashCode(this).toString(16)}"

    fun toDisplayString(): String {
        val line = lineColumn.line + 1
        val column = lineColumn.column + 1
        return "$fileName:$line:$column"
    }
}
