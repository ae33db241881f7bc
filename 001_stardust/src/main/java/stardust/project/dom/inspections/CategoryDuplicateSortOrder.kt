/*
 * Flags categories whose sort order equals that of another category in the same container.
 */
package stardust.project.dom.inspections

import com.intellij.util.xml.DomElement
import com.intellij.util.xml.GenericDomValue
import com.intellij.util.xml.highlighting.BasicDomElementsInspection
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder
import com.intellij.util.xml.highlighting.DomHighlightingHelper
import stardust.project.dom.config.containers.Categories
import stardust.project.dom.config.items.Category
import stardust.util.StardustBundle

class CategoryDuplicateSortOrder : BasicDomElementsInspection<Categories>(Categories::class.java) {

    override fun checkDomElement(
        element: DomElement,
        holder: DomElementAnnotationHolder,
        helper: DomHighlightingHelper,
    ) {
        // Base DOM checks run for every element before the category-only duplicate check.
        super.checkDomElement(element, holder, helper)
        if (element !is Category) return
        // The match requires a non-null order, so categories without one never count as
        // duplicates; a category with order 3 matches any container item whose order is also 3.
        // The error sits on the checked category's order value, shows its order text and offers no
        // quick fixes.
        InspectionUtil.checkUniqueCustomCriteria(
            element.getContainer<Category>().items,
            element,
            { category: Category ->
                element.order.value != null && element.order.value == category.order.value
            },
            { category: Category -> element.order as GenericDomValue<*> },
            {
                StardustBundle.message(
                    "inspection.message.duplicate.sort.order",
                    it.order.stringValue
                )
            },
            { arrayOf() },
            holder,
            false
        )
    }
}
