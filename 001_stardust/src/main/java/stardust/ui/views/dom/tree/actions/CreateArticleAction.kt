/*
 * Creates a topic from a file template in the help module and product named by the topics panel's
 * event data, then logs template usage. The nested flag is passed through to topic creation. The
 * custom flag picks which usage log is written. The createLibraryTree flag lets a new snippet
 * library stand in when the panel's product id does not resolve. The file also defines
 * createSnippetLibrary and the template-based icon used for the action.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.writerside.analytics.TemplateUsageCollector
import com.intellij.writerside.nebula.filetype.TopicFileType
import com.intellij.writerside.toolwindow.WrsTopicsPanel
import com.intellij.writerside.toolwindow.getSnippetLibraryName
import com.intellij.writerside.ui.solution.changes.InstanceData
import com.intellij.writerside.ui.solution.changes.createHelpInstance

import javax.swing.Icon

import org.intellij.plugins.markdown.lang.MarkdownFileType

import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.ui.views.dom.tree.TopicFromTemplate
import stardust.util.getShortName

class CreateArticleAction(
  val template: FileTemplate,
  private val nested: Boolean = false,
  private val custom: Boolean = false,
  private val createLibraryTree: Boolean = false
) : AnAction(template.icon) {

  init {
    // The false argument means the short name is not parsed for mnemonics.
    templatePresentation.setText(template.getShortName(), false)
  }

  override fun actionPerformed(anActionEvent: AnActionEvent) {
    anActionEvent.project?.let { project ->
      HelpSolution.getInstance(project)?.let { solution ->
        val panelProductId = anActionEvent.getData(WrsTopicsPanel.PANEL_PRODUCT_ID) as? String
        val panelModule = anActionEvent.getData(WrsTopicsPanel.PANEL_MODULE_ID) as? String
        // If the panel supplies no module name, or the name matches no module, the action does
        // nothing.
        val helpModule = solution.getHelpModuleByName(panelModule) ?: return

        // An unknown product id creates a snippet library only when createLibraryTree is set.
        // Otherwise the action ends without creating anything.
        val product =
          helpModule.getProductById(panelProductId) ?:
          if (createLibraryTree) helpModule.createSnippetLibrary() else return

        TopicFromTemplate.createArticleFromTemplate(solution, template, product, anActionEvent.theOnlySelectedToc(), nested)
        // Custom templates are logged without a template name. Built-in ones are logged with the
        // template's name.
        if (custom) {
          TemplateUsageCollector.logCreateFromCustomTemplate()
        }
        else {
          TemplateUsageCollector.logCreateFromTemplate(template.name)
        }
      }
    }
  }

  /**
   * Update checks for this action run on a background thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

}

/**
 * Creates a new library instance each time it is called, without looking for an existing one. It
 * uses the module's snippet-library name as both name and id. It throws IllegalStateException if
 * the resulting source value is null.
 */
fun HelpModule.createSnippetLibrary(): ProductProfile {
  val snippetLibraryName = name.getSnippetLibraryName()
  val instanceData = InstanceData(
    name = snippetLibraryName,
    id = snippetLibraryName,
  )

  return instanceData.createHelpInstance(
    solution,
    this,
    isLibrary = true,
    createStarterFiles = false).src.value as ProductProfile?
         ?: throw IllegalStateException("Creation of snippet library failed from $instanceData")
}

/**
 * A template with extension "md" gets the Markdown icon. Every other template gets the topic file
 * icon.
 */
private val FileTemplate.icon: Icon
  get() = if (extension == "md") MarkdownFileType.INSTANCE.icon else TopicFileType.INSTANCE.icon
