/*
 * File-menu action that opens the new-topic dialog and creates a topic in the current non-library
 * product from the user's choice. update picks the label by whether the IDE is standalone
 * Writerside or plugin mode, and shows the action only when such a product exists.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.ide.actions.NewFileActionWithCategory
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.writerside.WritersideStandaloneIdeChecker
import nebula.util.fastReadActionIfNeeded
import stardust.util.StardustBundle

internal class FileMenuTopicFromTemplateAction : AnAction(), NewFileActionWithCategory {

  override fun getCategory() = "Writerside"

  override fun update(e: AnActionEvent) {
    e.presentation.text = when (WritersideStandaloneIdeChecker.getInstance().isStandaloneWritersideIde()) {
      true -> StardustBundle.message("action.Writerside.New.TopicFromTemplate.text")
      false -> StardustBundle.message("action.Writerside.New.TopicFromTemplate.text.pluginMode")
    }
    e.presentation.isEnabledAndVisible = e.currentProductButNotLibrary() != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val solution = project.helpSolution()
    val product = e.currentProductButNotLibrary() ?: return
    // Stops when the product has no owner id, because article creation takes that id.
    val productId = fastReadActionIfNeeded { product.ownerId } ?: return

    launchNewTopicDialog(project) { dialog ->
      val data = dialog.getCreationData()
      // The last child is read when the dialog's callback runs, not when the dialog opens.
      val lastToc = fastReadActionIfNeeded { product.children.lastOrNull() }
      // If getCreationData returns null, no article is created, but logCreated on the next line
      // still runs.
      data?.createArticle(solution, false, productId, lastToc)
      dialog.logCreated()
    }
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

}
