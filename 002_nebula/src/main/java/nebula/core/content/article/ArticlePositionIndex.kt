/*
 * Maps text ranges to strings and returns the one whose range start lies nearest an offset, or
 * null when the map is empty.
 */
package nebula.core.content.article

import com.intellij.openapi.util.TextRange
import kotlin.math.abs

data class ArticlePositionIndex(
    private val articleToPositionMap: Map<TextRange, String>
) {

    fun locateNearest(offset: Int): String? {
        return articleToPositionMap.entries.minByOrNull {
            abs(offset - it.key.startOffset)
        }?.value
    }

}
