/*
 * Offers an intention on supported DOM attributes whose value would change if sorted and
 * deduplicated, and rewrites the value in place. isAvailable and invoke both fetch the current
 * attribute element through the DomBasedIntention helper, and both run the value through the same
 * sortAndRemoveDuplicates call.
 */
package com.intellij.writerside.intentions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import nebula.util.TokenFilter
import stardust.util.StardustBundle

internal class SortFilterValuesAndRemoveDuplicatesIntention : DomBasedIntention() {
    override fun startInWriteAction(): Boolean = true
    override fun getText(): String = StardustBundle.message("intention.sort.filters")
    override fun getFamilyName(): String = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // The base check runs first, so the attribute lookup happens only when the parent allows
        // the intention.
        if (!super.isAvailable(project, editor, file)) return false
        val element = getCurrentAttributeElement(editor, file) ?: return false
        val currentValue = element.stringValue ?: return false
        return element.xmlAttribute?.let {
            if (it.name in SUPPORTED_ATTRIBUTES) {
                val simplifiedValue = sortAndRemoveDuplicates(currentValue)
                // A value already in sorted, duplicate-free form yields false, so the intention is
                // not offered on it.
                simplifiedValue != currentValue
            } else false
        } ?: false
    }

    /**
     * startInWriteAction is true, so stringValue can be assigned here directly without a write
     * command.
     */
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        val element = getCurrentAttributeElement(editor, file) ?: return
        val value = element.stringValue ?: return
        element.stringValue = sortAndRemoveDuplicates(value)
    }

    /**
     * Parsing and re-serialising are left to TokenFilter, with null as its second argument; the
     * intention relies on toStringSorted returning the sorted, duplicate-free form.
     */
    private fun sortAndRemoveDuplicates(filterValue: String): String =
        TokenFilter.from(filterValue, null).toStringSorted()

    companion object {
        private val SUPPORTED_ATTRIBUTES = setOf("instance", "filter", "use-filter")
    }
}
