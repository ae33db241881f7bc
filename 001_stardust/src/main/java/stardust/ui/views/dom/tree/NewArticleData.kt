/*
 * Holds the title and filename for a new topic and turns them into a topic file and its Article.
 * Creation runs as one undoable write command: it builds the template properties, writes the file
 * from the named template into the module's default topic folder, saves and refreshes, and then
 * finds the Article by the new file's name. The creation is logged afterwards inside a read
 * action.
 */
package stardust.ui.views.dom.tree

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.writerside.analytics.ArticleUsageCollector
import com.intellij.writerside.helpers.saveAndRefreshAll
import nebula.util.fastReadActionIfNeeded
import org.apache.commons.text.StringEscapeUtils
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.findOrCreateDefaultTopicFolder
import stardust.util.StardustBundle
import stardust.util.createFileFromTemplate

private const val ID = "ID"
private const val TITLE = "TITLE"
private const val CONTENT = "CONTENT"

data class NewArticleData(var title: String, var filename: String) {

    fun isValid(): Boolean {
        return title.isNotBlank() && filename.isNotBlank()
    }

  fun createArticle(solution: HelpSolution, template: String, content: String, module: HelpModule): Article {
    val createdArticle = WriteCommandAction.writeCommandAction(module.solution.baseComponent)
      .withGlobalUndo()
      .withGroupId(null)
      .withName(StardustBundle.message("NewArticleData.undo.command.name"))
      .compute<Article, RuntimeException> {
        val topicProperties = mutableMapOf(
          CONTENT to content,
          TITLE to StringEscapeUtils.escapeXml10(title),
          ID to filename
        )

        // The IDE's default template properties are copied in after ours, so a default named ID,
        // TITLE or CONTENT replaces the value set above.
        FileTemplateManager.getInstance(module.ideaProject).defaultProperties.forEach { n, v -> topicProperties[n.toString()] = v.toString() }

        // Falls back to the module root when no default topic folder can be found or created.
        val topicFolder = module.findOrCreateDefaultTopicFolder() ?: module.root
        val newTopic = createFileFromTemplate(topicFolder, filename, template, module.ideaProject, topicProperties)
        solution.saveAndRefreshAll()

        module.findArticle(newTopic?.name)
      }

    fastReadActionIfNeeded {
      ArticleUsageCollector.logCreated(solution.ideaProject, createdArticle.id, template)
    }

    return createdArticle
  }
}
