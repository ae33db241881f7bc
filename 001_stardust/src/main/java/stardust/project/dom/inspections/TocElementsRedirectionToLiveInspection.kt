/*
 * Reports an error when a TOC element's redirect entry equals the primary web file name of another
 * TOC element in the same product, and offers a quick fix that removes that entry. The redirect
 * value is read twice. Its parsed list drives the matching, and its raw string gives the highlight
 * range. The candidates are the product's in-depth descendants, minus the checked element and
 * limited to those with an editable target.
 */
package stardust.project.dom.inspections

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.highlighting.BasicDomElementsInspection
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder
import com.intellij.util.xml.highlighting.DomHighlightingHelper
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.dom.inspections.fixes.RemoveItemFromList
import stardust.util.StardustBundle
import stardust.util.Utils

class TocElementsRedirectionToLiveInspection: BasicDomElementsInspection<TocElement>(TocElement::class.java) {
    override fun checkDomElement(
        element: DomElement,
        holder: DomElementAnnotationHolder,
        helper: DomHighlightingHelper,
    ) {
        // Only TOC elements with an editable target are checked, and all other DOM elements return
        // without problems.
        if (element !is TocElement || element.editableTarget == null) return

        val thisTocElementRedirects = element.redirs
        val thisTocElementRedirectsList = thisTocElementRedirects.value
        val thisTocElementRedirectsString = thisTocElementRedirects.stringValue
        // Both forms must be present and non-empty, because the list drives the matching and the
        // raw string is needed to compute the highlight range.
        if (thisTocElementRedirectsList == null
            || thisTocElementRedirectsList.isEmpty()
            || thisTocElementRedirectsString == null
            || thisTocElementRedirectsString.isEmpty())
            return

        val parentProduct = element.parentProduct

        // All other TOC elements of the product that have an editable target
        val otherTocElements: List<TocElement>
        val inDepthDescendants = parentProduct.getInDepthDescendants(parentProduct)
        // Removing the checked element keeps its redirects from being compared with its own
        // primary web file name.
        inDepthDescendants.remove(element)
        otherTocElements = inDepthDescendants
            .filter { e -> e.editableTarget != null }

        // Every redirect is compared with every other element's file name. For example, with
        // redirs "a.html,b.html" and another element whose primary web file is "b.html", exactly
        // one error is raised, on "b.html".
        otherTocElements.forEach { otherTocElement ->
            val otherWebFileName = otherTocElement.getPrimaryWebFileName(parentProduct)
            thisTocElementRedirectsList.forEach { thisRedirect ->
                if (thisRedirect == otherWebFileName) {
                    // The range is derived from the raw redirect string and the matched entry, so
                    // the problem is tied to that entry and not to the whole value.
                    val errRange = Utils.rangeOfInStr(thisTocElementRedirectsString, thisRedirect)
                    // The message names the redirect and the other element's base topic name,
                    // which may be null when that element has no base topic.
                    holder.createProblem(thisTocElementRedirects, HighlightSeverity.ERROR,
                        StardustBundle.message("inspection.content.redirection.origin.cannot.point.to.existing.topic", thisRedirect,  otherTocElement.baseTopic?.name),
                        errRange,
                        RemoveItemFromList(
                            StardustBundle.message("inspection.content.redirection.from.existing.remove", thisRedirect),
                            thisRedirect,
                            true))
                }
            }
        }
    }
}
