/*
 * Supplies a LinkVisitor reporting to the given holder for files accepted by isOurFile, and the
 * no-op visitor for all others.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import stardust.util.isOurFile

class LinkTextMatchesTopicTitleInspection : LocalInspectionTool() {
    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        val file = session.file
        if (!file.isOurFile()) return PsiElementVisitor.EMPTY_VISITOR

        // A new visitor is created for each session.
        return LinkVisitor(holder)
    }
}
