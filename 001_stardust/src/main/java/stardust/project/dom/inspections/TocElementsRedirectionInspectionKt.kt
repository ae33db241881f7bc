/*
 * Helpers for the redirect inspection: one pass finds repeated redirect values, a second marks
 * each occurrence of them.
 */
package stardust.project.dom.inspections

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.dom.inspections.fixes.RemoveItemFromList
import stardust.util.StardustBundle
import stardust.util.Utils

internal fun findDuplicateRedirects(tocElements: List<TocElement>): Set<String> {
    val allRedirects = mutableSetOf<String>()
    val duplicateRedirects = mutableSetOf<String>()
    // A value becomes a duplicate on its second sighting, across entries or within one; entries
    // listing [a, b] and [a] give {a}.
    tocElements.forEach { tocElement ->
        tocElement.redirs.value?.forEach { redirect ->
            if (redirect in allRedirects) duplicateRedirects.add(redirect)
            allRedirects.add(redirect)
        }
    }
    return duplicateRedirects.toSet()
}

internal fun highlightDuplicateRedirects(
    tocElements: List<TocElement>,
    duplicateRedirects: Set<String>,
    holder: DomElementAnnotationHolder
) {
    // Every occurrence is marked, the first included, so each entry listing the value gets its own
    // error.
    tocElements.forEach { tocElement ->
        val redirs = tocElement.redirs
        val listOfRedirects = redirs.value ?: return@forEach
        // Entries whose parsed list or raw text is null are skipped.
        val stringWithRedirects = redirs.stringValue ?: return@forEach
        listOfRedirects.forEach { redirect ->
            if (redirect in duplicateRedirects) {
                // The error covers only the redirect's span, found by Utils.rangeOfInStr in the
                // raw attribute text, and offers a RemoveItemFromList fix for that redirect.
                holder.createProblem(
                    redirs,
                    HighlightSeverity.ERROR,
                    StardustBundle.message("inspection.content.duplicate.redirection.origin", redirect),
                    Utils.rangeOfInStr(stringWithRedirects, redirect),
                    RemoveItemFromList(
                        StardustBundle.message("inspection.content.duplicate.redirection.remove", redirect),
                        redirect,
                        true
                    )
                )
            }
        }
    }
}
