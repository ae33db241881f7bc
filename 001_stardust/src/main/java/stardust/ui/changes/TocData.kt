/*
 * Holds the three title strings edited for a topic and writes them to the topic and its TOC entry.
 * applyToElement finds the article through the Nebula service. When every lookup succeeds, it runs
 * one global-undo write command that sets the main title, then sets the custom and TOC titles only
 * where they differ from it.
 */
package stardust.ui.changes

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.writerside.nebula.services.withNebula
import stardust.project.dom.config.items.trees.TocElement
import stardust.util.StardustBundle

data class TocData(
  var title: String,
  var customTitle: String,
  var tocTitle: String
) {
  /**
   * Only the main title is checked; customTitle and tocTitle may be blank.
   */
  val isValid: Boolean
    get() = title.isNotBlank()

  fun applyToElement(tocElement: TocElement) = tocElement.project.withNebula {
    val moduleId = it.currentModule.name
    // If the topic id, the article or its title support is missing, the method returns without
    // changing anything.
    val articleId = tocElement.topic.stringValue ?: return@withNebula
    val article = it.findArticle(moduleId, articleId) ?: return@withNebula
    val titleSupport = article.titleSupportForCurrentProduct ?: return@withNebula
    WriteCommandAction.writeCommandAction(tocElement.project)
      .withName(StardustBundle.message("EditTitleDialog.edit.title"))
      .withGlobalUndo()
      .run<Throwable> {
        tocElement.baseTopic?.associatedFile?.let { it.commit() }

        val setTitle = titleSupport.createTitleSetter(title)
        val setInstanceSpecificTitle = titleSupport.createInstanceSpecificTitleSetter(customTitle)

        setTitle.accept(title)
        // With title "Intro" and customTitle "Intro", only the main setter runs; with customTitle
        // "Intro (web)", the instance-specific setter runs too.
        if (customTitle != title) {
          setInstanceSpecificTitle.accept(customTitle)
        }

        // A TOC title equal to the main title leaves the TOC entry untouched.
        if (tocTitle != title) {
          tocElement.setTocTitle(tocTitle)
        }
      }
  }
}
