/*
 * Warns when a TOC element's toc-title attribute repeats the title that its base topic already
 * resolves to in the parent product, and offers a quick fix that deletes the attribute.
 */
package stardust.project.dom.inspections

import com.intellij.psi.SmartPointerManager
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.highlighting.BasicDomElementsInspection
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder
import com.intellij.util.xml.highlighting.DomHighlightingHelper
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.dom.inspections.fixes.RemoveAttribute
import stardust.util.StardustBundle

class TocElementsTocTitleRedundant: BasicDomElementsInspection<ProductProfile>(ProductProfile::class.java) {
    override fun checkDomElement(
        element: DomElement,
        holder: DomElementAnnotationHolder,
        helper: DomHighlightingHelper
    ) {
        if (element !is TocElement) return

        // Elements without a base topic, or without an actual toc-title attribute in the XML, are
        // skipped.
        val baseTopic = element.baseTopic ?: return

        val tocTitle = element.tocTitle

        // The attribute PSI is kept through a smart pointer, so the fix can still locate it after
        // the document changes.
        val tocTitleAttribute = tocTitle.xmlAttribute ?: return

        // The match is exact string equality, so "Setup" against "Setup" warns but "Setup" against
        // "setup" does not.
        if (tocTitle.stringValue == baseTopic.getTitle(element.parentProduct)) {
            holder.createProblem(tocTitle,
                StardustBundle.message("inspection.content.toc.title.matches.base.title"),
                RemoveAttribute(SmartPointerManager.createPointer(tocTitleAttribute)),
                ).highlightWholeElement()
        }
    }
}
