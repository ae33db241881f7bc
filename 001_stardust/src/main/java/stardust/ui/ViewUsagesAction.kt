/*
 * Shows the usages that block a delete in the usage-view tab used for safe-delete conflicts.
 * showUsages first offers the usages to each registered safe-delete delegate and falls back to the
 * platform usage view when none of them shows a view. Subclasses supply the elements being removed
 * through refactoredPsiElements, which showUsages can call several times, so it should return the
 * same list on every call.
 */
package stardust.ui

import com.intellij.find.findUsages.PsiElement2UsageTargetAdapter
import com.intellij.lang.LangBundle
import com.intellij.psi.PsiElement
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegate
import com.intellij.refactoring.safeDelete.SafeDeleteProcessorDelegateBase
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageInfoToUsageConverter
import com.intellij.usages.UsageTarget
import com.intellij.usages.UsageView
import com.intellij.usages.UsageViewManager
import com.intellij.usages.UsageViewPresentation

import javax.swing.AbstractAction

import stardust.util.StardustBundle

abstract class ViewUsagesAction : AbstractAction(StardustBundle.message("RemoveTocElementDialog.review.usages")) {
    /**
     * This is a getter, not a stored value, so each read builds a fresh presentation, and the
     * fallback path never reuses the one handed to the delegates.
     */
    private val createPresentation: UsageViewPresentation
        get() = UsageViewPresentation().apply {
            tabText = LangBundle.message("tab.title.safe.delete.conflicts")
            targetsNodeText = RefactoringBundle.message("attempting.to.delete.targets.node.text")
            isShowReadOnlyStatusAsRed = true
            isShowCancelButton = true
            codeUsagesString = RefactoringBundle.message("safe.delete.conflict.title")
            nonCodeUsagesString = RefactoringBundle.message("occurrences.found.in.comments.strings.and.non.java.files")
            searchString = RefactoringBundle.message("usageView.usagesText")
        }

    abstract fun refactoredPsiElements(): List<PsiElement>

    fun showUsages(usages: Array<out UsageInfo?>, manager: UsageViewManager): UsageView {
        run {
            val presentation = createPresentation
            // try and ask plugins if any to show the usages.
            SafeDeleteProcessorDelegate.EP_NAME.getExtensionList().forEach {
                // Only delegates of the base type can show usages. The first one that returns a
                // view wins, and the return leaves showUsages from inside the inline forEach.
                val usageView = if (it is SafeDeleteProcessorDelegateBase)
                    it.showUsages(
                        usages,
                        presentation,
                        manager,
                        refactoredPsiElements().toTypedArray()
                    )
                else
                    null
                if (usageView != null) {
                    return usageView
                }
            }
        }
        // Fallback: the deleted elements become the view targets, and the usages are converted
        // against those same elements.
        val targets: Array<UsageTarget> =
            refactoredPsiElements().map { PsiElement2UsageTargetAdapter(it) }.toTypedArray()
        return manager.showUsages(targets, UsageInfoToUsageConverter.convert(refactoredPsiElements().toTypedArray(), usages), createPresentation)
    }
}
