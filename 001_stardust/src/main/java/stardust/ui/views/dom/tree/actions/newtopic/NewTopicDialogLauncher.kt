package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.openapi.project.Project
import com.intellij.writerside.assets.templates.services.TopicTemplateManager

/**
 * Opens the New Topic dialog with the template categories of every template provider and, once the
 * user confirms it, hands the dialog to [onCreate], which reads the chosen template and names from
 * it. Cancelling the dialog calls nothing.
 */
internal fun launchNewTopicDialog(project: Project, onCreate: (NewTopicDialog) -> Unit) {
  val categories = TopicTemplateManager.getInstance().getTemplateCategories(project)
  val dialog = NewTopicDialog(project.helpSolution(), categories)
  if (dialog.showAndGet()) {
    onCreate(dialog)
  }
}
