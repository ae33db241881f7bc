package stardust.util

import com.intellij.codeInsight.lookup.LookupElement

/** A weigher that ensures more relevant paths are placed in the beginning of the list. */
object MediaPathLookupStringWeigher : MediaPathLookupElementWeigherBase(
    "writerside.media.lookup.string",
) {
    /**
     * The lookup string is never null, so weights never fall back to the unknown-element value.
     */
    override fun extractPath(element: LookupElement): String =
        element.lookupString
}
