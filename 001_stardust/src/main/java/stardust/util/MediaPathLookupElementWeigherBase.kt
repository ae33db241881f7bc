package stardust.util

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementWeigher

/**
 * A weigher that ensures more relevant paths are placed in the beginning of the list.
 *
 * Higher weight means lower priority in the completion list.
 */
abstract class MediaPathLookupElementWeigherBase(id: String) : LookupElementWeigher(id) {

    companion object {
        /** Base value to assign to designated folders. */
        private const val DESIGNATED_FOLDER_BASE = 0

        /** Base value to assign to elements in the current folder. */
        private const val CURRENT_DIRECTORY_BASE = 1000

        /** Base value to assign to parent folders. */
        private const val SUPER_DIRECTORY_BASE = 2000

        /** Base value to assign to predefined folders. */
        private const val PREDEFINED_BASE = 3000

        private const val UNKNOWN_ELEMENT_WEIGHT = 5000
    }

    abstract fun extractPath(element: LookupElement): String?

    override fun weigh(element: LookupElement): Int {
        // Paths that cannot be extracted sort after every known kind.
        val path = extractPath(element) ?: return UNKNOWN_ELEMENT_WEIGHT

        val prefix = path.takeWhile { it == '.' || it == '/' }
        val prefixLength = prefix.length
        // Depth counts the slashes after the leading dots and slashes. "../img/a.png" has prefix
        // "../" (length 3) and depth 1.
        val depth = path.substring(prefixLength).count { it == '/' }

        val base = when {
            // The '$' check must come first, and ".." must be checked before '.', because a "..…"
            // path also starts with '.'.
            path.startsWith('$') -> PREDEFINED_BASE
            path.startsWith("..") -> SUPER_DIRECTORY_BASE
            path.startsWith('.') -> CURRENT_DIRECTORY_BASE
            else -> DESIGNATED_FOLDER_BASE
        }

        // "../img/a.png" weighs 2000 + 30 + 1 = 2031. "$WRS_MODULE$/img/a.png" weighs 3000 + 0 + 2
        // = 3002.
        return base + prefixLength * 10 + depth
    }
}
