/*
 * Bundles an optional file name and element id with their text ranges.
 */
package nebula.util

import com.intellij.openapi.util.TextRange

data class ElementReferenceComponents(
    val fileName: String?,
    val fileNameRange: TextRange?,
    val elementId: String?,
    val elementIdRange: TextRange?
)
