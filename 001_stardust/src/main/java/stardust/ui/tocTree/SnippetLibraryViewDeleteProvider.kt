/*
 * Deletes the TOC elements selected in a product tree, read through the tree-selection data key.
 * On delete it shows RemoveLibraryDialog for the selection, and its callback removes the elements
 * from the current product as library elements with no redirect target.
 */
package stardust.ui.tocTree

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.writerside.intentions.RemoveTocElementIntention
import stardust.project.HelpSolution
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.changes.RemoveLibraryDialog
import stardust.ui.changes.TocRemoveDialogData

class SnippetLibraryViewDeleteProvider(private val project: Project) : DeleteProvider {
    override fun canDeleteElement(dataContext: DataContext) = getSelectedTocElements(dataContext).isNotEmpty()

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun deleteElement(dataContext: DataContext) {
        // Nothing happens when the selection is empty or no current product is set; the early
        // return leaves deleteElement before any dialog is shown.
        getSelectedTocElements(dataContext).takeIf { it.isNotEmpty() }?.let {
            val product =
                HelpSolution.getInstance(project).currentProduct
                    ?: return

            // The removal runs in the dialog's callback, using the data the dialog returns.
            RemoveLibraryDialog(it, TocRemoveDialogData(null, true)) { data ->
                RemoveTocElementIntention.removeTocElement(
                    elements = it,
                    dialogData = data,
                    targetForRedirect = null,
                    product = product,
                    isLibrary = true
                )
            }.showAndApplyData()
        }
    }

    /**
     * A missing selection gives an empty list, so canDeleteElement returns false.
     */
    private fun getSelectedTocElements(dataContext: DataContext): List<TocElement> =
        dataContext.getData(IStardustProductTree.TocTreeSelection.DATA_KEY_TOC_TREE_SELECTION)?.selectedTocElements.orEmpty()
}
