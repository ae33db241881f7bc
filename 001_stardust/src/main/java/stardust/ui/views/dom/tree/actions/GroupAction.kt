/*
 * Groups sibling TOC elements under a new named section of a TOC tree. update allows this only for
 * two or more selected elements sharing one parent. actionPerformed resolves the help solution,
 * module and product from the event data, then asks for a name in a one-field popup and hands it
 * to createGroup, which inserts the section and moves the elements into it.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.writerside.toolwindow.WrsTopicsPanel
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.views.dom.tree.findOrCreateSnippetLibrary
import stardust.ui.views.dom.tree.showOneFieldTextPopup
import stardust.util.StardustBundle

/**
 * Action that groups selected TOC elements under a new section in a TOC tree.
 */
class GroupAction(private val createLibraryTree: Boolean) : AnAction(
  StardustBundle.message("ui.group.elements"),
) {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    val elements = event.selectedTocElements()
    val isHasTheSameParent = elements.all { it.parent == elements.firstOrNull()?.parent }
    // isEnabled is true in the cases to block, so it is negated below; for example, three elements
    // where one has a different parent give isEnabled true, and the action is disabled.
    val isEnabled = elements.size < 2 || !isHasTheSameParent
    event.presentation.isEnabled = !isEnabled
  }

  override fun actionPerformed(event: AnActionEvent) {
    val elements = event.selectedTocElements()
    // first() does not throw when update has enabled the action, since that needs at least two
    // elements; the first selected element is passed on as nextTo.
    val nextTo = elements.first()

    val project = event.project ?: return
    val solution = HelpSolution.getInstance(project) ?: return
    val panelModule = event.getData(WrsTopicsPanel.PANEL_MODULE_ID)
    val helpModule = solution.getHelpModuleByName(panelModule) ?: return
    val panelProductId = event.getData(WrsTopicsPanel.PANEL_PRODUCT_ID) ?: return

    // With no product for the panel's id, the help module's snippet library is used instead if
    // createLibraryTree is set; otherwise the action does nothing.
    val product = solution.getProductById(panelProductId) ?: run {
      if (!createLibraryTree) return
      helpModule.findOrCreateSnippetLibrary()
    }

    showOneFieldTextPopup(
      StardustBundle.message("ui.group.elements.field.name"),
      StardustBundle.message("ui.group.elements.field.description"),
    ) {
      createGroup(product, it, nextTo, elements)
    }
  }

  companion object {
    fun createGroup(
      product: ProductProfile,
      name: String,
      nextTo: TocElement?,
      elements: List<TocElement>
    ): TocElement? {
      // An empty name yields null without opening a write command.
      if (name.isEmpty()) return null
      val undoCommandName = StardustBundle.message("StardustProductTreeExKt.group.toc.elements.undo.command.name")
      // Wrapped in one write command so inserting the section and moving all elements undo as a
      // single step.
      return WriteCommandAction.writeCommandAction(product.project)
        .withGlobalUndo()
        .withGroupId(null)
        .withName(undoCommandName)
        .compute<TocElement, Throwable> {
          // wrapToWriteAction is false because the enclosing command already runs inside a write
          // action.
          val group = insertSectionToToc(product, name, nextTo, isNested = false, wrapToWriteAction = false,
                                                 undoCommandName = undoCommandName)
          // Elements are moved in reverse, presumably because each insert lands at the front of
          // the group, which restores the original order.
          elements.reversed().forEach { it.copyOrMove(group, true) }
          group
        }
    }
  }
}
