/*
 * Opens editors for the topic files of the selected TOC elements that have a topic value. update
 * enables the action when at least one selected element passes that test, and actionPerformed
 * filters the selection with the same test before opening each element's base topic.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import nebula.icons.NebulaIcons
import stardust.util.StardustBundle

/**
 * Action that opens topic file(s) of all selected TOC elements in editor(s).
 */
class EditTopicFilesAction : AnAction(
  StardustBundle.message("ui.file.edit.topic"),
  StardustBundle.message("ui.open.editors.for.selected.toc.elements"),
  NebulaIcons.TopicFileType,
) {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val enabled = e.selectedTocElements().any { it.topic.value != null }
    if (enabled) {
      e.presentation.isEnabled = true
      e.presentation.text = StardustBundle.message("ui.file.edit.topic")
    } else {
      e.presentation.isEnabled = false
    }
  }

  override fun actionPerformed(anActionEvent: AnActionEvent) {
    // Elements without a topic value are dropped here, and an element whose base topic is null is
    // skipped silently in the loop below.
    val selectedElements = anActionEvent.selectedTocElements().mapNotNull {
      if (it.topic.value != null) {
        it
      } else {
        null
      }
    }
    for (selectedElement in selectedElements) {
      selectedElement.baseTopic?.openInEditor()
    }
  }
}
