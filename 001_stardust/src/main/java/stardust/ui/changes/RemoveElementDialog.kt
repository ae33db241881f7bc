/*
 * Base dialog for removing table-of-contents elements, with the panel supplied by a subclass. On
 * construction it finds usages of the first element's topic file, and start-page usages among
 * them. showAndApplyData shows the dialog and, on OK, passes the shared data to the consumer only
 * in full mode, otherwise null. The extra usages action closes the dialog, opens a usage view, and
 * calls the consumer again only when the user confirms there.
 */
package stardust.ui.changes

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.PsiElement
import com.intellij.refactoring.RefactoringBundle
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageViewManager
import com.intellij.writerside.intentions.RemoveTocElementIntention
import java.awt.event.ActionEvent
import java.util.function.Consumer
import javax.swing.Action
import javax.swing.JComponent
import stardust.project.HelpSolution
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.ViewUsagesAction

abstract class RemoveElementDialog(private val elements: List<TocElement>,
                                   private val data: TocRemoveDialogData,
                                   private val consumer: Consumer<TocRemoveDialogData?>) : DialogWrapper(true) {
    /**
     * Requires a non-empty list; every lookup below is based on this element alone.
     */
    val firstElement = elements[0]
    /**
     * Full mode needs exactly one topic leaf; with two selected elements this is false and OK
     * passes null to the consumer.
     */
    val fullDialog = elements.size == 1 && elements.first().isTopicLeaf
    fun showAndApplyData() {
        if (super.showAndGet()) consumer.accept(if (fullDialog) data else null)
    }

    override fun getDimensionServiceKey(): String {
        // Each subclass stores its own size and position under its own key; the non-null assertion
        // throws for a class without a canonical name.
        return this::class.java.canonicalName!!
    }


    abstract val myPanel: DialogPanel

    override fun createActions(): Array<Action> {
        return buildList {
            add(okAction)
            if (fullDialog) add(ViewUsageFullDialogAction(usages))
            if (helpAction != myHelpAction && helpId != null) add(helpAction)
            add(cancelAction)
        }.toTypedArray()
    }

    override fun doCancelAction() {
        // Writes the bound controls into the data before closing, so the usages action below can
        // read the checkbox state.
        myPanel.apply()
        super.doCancelAction()
    }

    override fun createCenterPanel(): JComponent {
        return myPanel
    }

    val usages: Array<UsageInfo>
    val startPageUsages: Array<UsageInfo>

    init {

        val source = firstElement.baseTopic?.associatedFile
        val component: HelpSolution? = firstElement.helpSolution
        val project = component?.baseComponent

        // If either the project or the topic file is missing, both arrays stay empty and the usage
        // count shows none.
        usages = if (project != null && source != null) {
            RemoveTocElementIntention.findUsages(project, source)
        } else emptyArray()

        startPageUsages = if (project != null && source != null) {
            RemoveTocElementIntention.getStartPageUsages(usages)
        } else emptyArray()
    }

    inner class ViewUsageFullDialogAction(private val usages: Array<UsageInfo>) : ViewUsagesAction() {
        override fun actionPerformed(e: ActionEvent) {
            doCancelAction()
            // Without a project the dialog is already closed and the consumer is never called.
            val project = firstElement.containingModule?.ideaProject ?: return
            val usageView = showUsages(usages, UsageViewManager.getInstance(project))
            data.shouldRemoveUsages = true
            usageView.addPerformOperationAction(
                {
                    // runs when the user confirms the operation in the usage view
                    data.setExcludedUsagesFrom(usageView)
                    consumer.accept(data)
                }, null,
                RefactoringBundle.message("usageView.need.reRun"),
                RefactoringBundle.message("usageView.doAction")
            )
        }

        override fun refactoredPsiElements(): List<PsiElement> {
            // Elements with no editable target are left out.
            return elements.mapNotNull { it.editableTarget }
        }
    }
}
