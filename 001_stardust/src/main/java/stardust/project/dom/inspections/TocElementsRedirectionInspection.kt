/*
 * Checks a product profile for redirect values listed more than once across its table-of-contents
 * entries, collecting every in-depth descendant and passing them to findDuplicateRedirects and
 * highlightDuplicateRedirects.
 */
package stardust.project.dom.inspections

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.highlighting.BasicDomElementsInspection
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder
import com.intellij.util.xml.highlighting.DomHighlightingHelper
import stardust.project.dom.config.containers.ProductProfile

internal class TocElementsRedirectionInspection :
    BasicDomElementsInspection<ProductProfile>(ProductProfile::class.java) {

    override fun checkDomElement(
        element: DomElement,
        holder: DomElementAnnotationHolder,
        helper: DomHighlightingHelper
    ) {
        if (element !is ProductProfile) return
        val tocElements = element.getInDepthDescendants(element).toList()
        // The early returns skip highlighting when there are no entries or no repeated redirect.
        if (tocElements.isEmpty()) return
        val duplicateRedirects = findDuplicateRedirects(tocElements)
        if (duplicateRedirects.isEmpty()) return
        highlightDuplicateRedirects(tocElements, duplicateRedirects, holder)
    }
}
