/*
 * Turns the comma-separated text of a custom-favicons tag into one reference per entry, built by
 * the parent's createReference. Offsets stay relative to the tag and move forward by each part's
 * full length.
 */
package stardust.project.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import stardust.util.toPsiReferenceArray

class CustomFaviconsReferenceProvider : ServiceImagesReferenceProvider("custom-favicons") {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element is XmlTag) {
            val value = element.value ?: return PsiReference.EMPTY_ARRAY
            val host = element
            // Start of the tag's value relative to the tag itself.
            var startOffsetInElement = value.textRange.startOffset - host.textRange.startOffset
            val references = mutableListOf<PsiReference>()
            val text = value.text

            // Split after each comma, so every part keeps its trailing comma and offsets stay contiguous
            for (name in text.split("(?<=,)".toRegex())) {
                // Leading and trailing whitespace and commas are trimmed; for the part " a.png,"
                // at offset 10, the first index is 1 and the last is 5, giving the range 11 to 16.
                val firstIndex = name.indexOfFirst { !it.isWhitespace() && it != ',' }
                val start = startOffsetInElement + firstIndex

                val lastIndex = name.indexOfLast { !it.isWhitespace() && it != ',' }
                val end = startOffsetInElement + lastIndex + 1
                // A blank part yields -1 from both searches, so start + 1 equals end and no
                // reference is made.
                if (start + 1 != end) {
                    val rangeInElement = TextRange(start, end)
                    references += super.createReference(element, rangeInElement)
                }
                startOffsetInElement += name.length
            }
            return references.toPsiReferenceArray()
        }
        return PsiReference.EMPTY_ARRAY
    }
}
