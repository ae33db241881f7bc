/*
 * Quick fix that calls setEmptyAndCollapse on the element its problem was reported
 * on.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.writerside.intentions.setEmptyAndCollapse
import stardust.util.StardustBundle

internal class CollapseLinkTextQuickFix : LocalQuickFix {

    override fun getName() = StardustBundle.message("intention.collapse.link.text")

    /**
     * The family name reuses the display name.
     */
    override fun getFamilyName() = name

    /**
     * The fix runs inside a write action, which PSI edits require.
     */
    override fun startInWriteAction() = true

    override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
        // A descriptor without an element throws here.
        setEmptyAndCollapse(problemDescriptor.psiElement!!)
    }
}
