/*
 * Quick fix that removes an item from a comma- or semicolon-separated attribute value and writes
 * the remaining items back. The attribute is deleted when nothing is left.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlAttribute
import stardust.util.Utils

class RemoveItemFromList(
    private val prompt: String,
    private val item: String,
    private val cleanDuplicates: Boolean
) : LocalQuickFix {
    override fun getName(): String {
        return prompt
    }

    override fun getFamilyName(): String {
        return name
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val attribute = descriptor.psiElement.parent as XmlAttribute
        val value = attribute.value ?: ""
        val resultList = mutableListOf<String>()

        if (value.isNotEmpty()) {
            // A comma anywhere in the value makes comma the separator; otherwise the value is
            // split on semicolons.
            val tag = if (value.contains(",")) "," else ";"
            computeFinalResult(resultList, item, value.split(tag).toMutableList())
        }
        applyToPsi(resultList, descriptor, attribute)
    }

    private fun computeFinalResult(resultList: MutableList<String>, item: String, data: MutableList<String>) {
        // With cleanDuplicates every entry that matches the item is removed, so a, b, a with item
        // a leaves only b; otherwise just the first match goes.
        if (cleanDuplicates) {
            do {
                data.removeConsideringWhitespaces(item)

            } while (data.findConsideringWhitespaces(item) != null)
            resultList.addAll(data)

        } else {
            data.removeConsideringWhitespaces(item)
            resultList.addAll(data)
        }
    }

    private fun applyToPsi(
        list: List<String>,
        descriptor: ProblemDescriptor,
        attribute: XmlAttribute
    ) {

        // An empty result, which includes an empty original value, removes the whole attribute.
        if (list.isEmpty()) {
            descriptor.psiElement.parent.delete()
        } else {
            attribute.setValue(Utils.join(list) { it })
        }
    }

    /**
     * Removes the first entry that equals the item once both are trimmed.
     */
    private fun MutableList<String>.removeConsideringWhitespaces(item: String) {
        this.removeAt(this.indexOf(this.findConsideringWhitespaces(item)))
    }

    /**
     * Returns the entry as stored, whitespace included, so that indexOf can locate it.
     */
    private fun List<String>.findConsideringWhitespaces(item: String): String? {
        for (it in this) {
            if (it.trim() == item.trim()) {
                return it
            }
        }
        return null
    }
}
