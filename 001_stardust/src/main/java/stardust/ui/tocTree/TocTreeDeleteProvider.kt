/*
 * Removes the selected TOC elements of the current product after a dialog offers to redirect them
 * to another topic. The selection is read from the data key the TOC tree data provider fills, so
 * canDeleteElement and deleteElement both depend on it. The dialog's consumer performs the removal
 * with whatever redirect target was chosen.
 */
package stardust.ui.tocTree

import com.intellij.ide.DeleteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.writerside.intentions.RemoveTocElementIntention
import java.util.function.Consumer
import stardust.project.HelpSolution
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.changes.RemoveTocElementDialog
import stardust.ui.changes.TocRemoveDialogData
import stardust.ui.topic.PresentableTopic

class TocTreeDeleteProvider(private val project: Project) : DeleteProvider {

  override fun canDeleteElement(dataContext: DataContext): Boolean {
    return getSelectedTocElements(dataContext).isNotEmpty()
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun deleteElement(dataContext: DataContext) {
    // An empty selection or no current product ends the call before any dialog is shown.
    val selection = getSelectedTocElements(dataContext).takeIf { it.isNotEmpty() } ?: return

    val product = HelpSolution.getInstance(project).currentProduct ?: return
    val allProductTocElements = product.getInDepthDescendants(product).filterNotNull()
    // Redirect candidates exclude the elements being deleted and any element whose topic attribute
    // value is null.
    val destination = allProductTocElements.filter { it !in selection && it.topic.xmlAttributeValue != null }
    val topicsAvailableForRedirect = destination.mapNotNull { PresentableTopic.fromTocElement(it) }

    val dialogConsumer = Consumer<TocRemoveDialogData?> { dialogData ->
      val title = dialogData?.topicForRedirect?.title
      // The chosen topic is mapped back to an element by comparing its tree node name with the
      // topic title. With no dialog data, no title or no match, the removal proceeds with a null
      // target.
      val targetTocElement = if (dialogData == null || title == null) {
        null
      } else {
        destination.firstOrNull { it.getTreeNodeName(product, false) == title }
      }
      RemoveTocElementIntention.removeTocElement(selection, dialogData, targetTocElement, product)
    }

    val dialog = RemoveTocElementDialog(
      selection,
      topicsAvailableForRedirect,
      TocRemoveDialogData(null, true),
      dialogConsumer
    )
    dialog.showAndApplyData()
  }

  private fun getSelectedTocElements(dataContext: DataContext): List<TocElement> {
    val data = dataContext.getData(IStardustProductTree.TocTreeSelection.DATA_KEY_TOC_TREE_SELECTION)
    val tocTreeSelection = data as? IStardustProductTree.TocTreeSelection
    return tocTreeSelection?.selectedTocElements.orEmpty()
  }
}
