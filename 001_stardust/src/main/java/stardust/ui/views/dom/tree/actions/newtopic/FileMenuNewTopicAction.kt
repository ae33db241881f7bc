/*
 * Base for file-menu actions that create a topic from one fixed file template in the current
 * non-library product. Two subclasses supply the empty XML and empty Markdown templates. update
 * shows the action only when such a product exists. actionPerformed checks this again, resolves
 * the template, creates the article and then logs template usage.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.ide.actions.NewFileActionWithCategory
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.writerside.analytics.TemplateUsageCollector
import nebula.util.fastReadActionIfNeeded
import stardust.ui.views.dom.tree.TopicFromTemplate
import stardust.ui.views.dom.tree.actions.NewArticleActionGroup

/**
 * Resolves the template from the project each time the action runs, not once at construction.
 */
internal abstract class FileMenuNewTopicAction(
  protected val template: (Project) -> FileTemplate,
) : DumbAwareAction(), NewFileActionWithCategory {

  override fun getCategory() = "Writerside"

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.currentProductButNotLibrary() != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val product = e.currentProductButNotLibrary() ?: return
    // A product without a help solution makes the action do nothing.
    val solution = product.helpSolution ?: return
    val topicTemplate = template(project)
    TopicFromTemplate.createArticleFromTemplate(
      solution, topicTemplate, product, fastReadActionIfNeeded { product.children.lastOrNull() }, false
    )
    // Logging happens after the creation call returns.
    TemplateUsageCollector.logCreateFromTemplate(topicTemplate.name)
  }

  /**
   * update runs on a background thread, which is why product data is read through the read-action
   * helper.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  internal class EmptyXmlTopic : FileMenuNewTopicAction({
    with(NewArticleActionGroup) { FileTemplateManager.getInstance(it).emptyXMLTopic() }
  })

  internal class EmptyMarkdownTopic : FileMenuNewTopicAction({
    with(NewArticleActionGroup) { FileTemplateManager.getInstance(it).emptyMDTopic() }
  })

}
