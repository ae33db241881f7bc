/*
 * Shows a modal dialog that asks for the title and file name of a new topic made from the named
 * template, and can also ask whether the topic is Markdown or XML. Both text fields are bound to
 * newArticleData through bindText, so the values the user accepts are written back into that
 * object. The file name field is derived from the title as it is typed. After the dialog closes,
 * getData pairs that data with the chosen format.
 */
package stardust.ui.views.dom.tree

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.writerside.ui.dependentFields

import javax.swing.JComponent

import stardust.project.HelpSolution
import stardust.util.StardustBundle
import stardust.util.TopicType
import stardust.util.convertTitleToFilename

class ArticleFromTemplateDialog(
  private val newArticleData: NewArticleData,
  private val templateName: String,
  private val solution: HelpSolution,
  private val chooseType: Boolean = false
) : DialogWrapper(true) {
  private val titleField: JBTextField = JBTextField()
  private val fileNameField: JBTextField = JBTextField()
  /**
   * Defaults to MD. It is changed only by the radio group, and getData reads it only when
   * chooseType is true.
   */
  private var templateType: TopicType = TopicType.MD
  
  init {
    title = StardustBundle.message("ArticleFromTemplateDialog.title", templateName)
    isModal = true
    // Converts the preset file name before the panel binds it, so the field opens already showing
    // the converted form.
    newArticleData.filename = convertTitleToFilename(newArticleData.filename)
    // The file name field follows the title as it is typed
    dependentFields(titleField, fileNameField) { convertTitleToFilename(it) }
    // DialogWrapper.init() builds the panel through createCenterPanel, so the title and field
    // wiring must be set up before it runs.
    init()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      row(StardustBundle.message("ArticleFromTemplateDialog.topic.title")) {
        cell(titleField).columns(18)
          .bindText(newArticleData::title)
          .requireNotBlank(StardustBundle.message("ArticleFromTemplateDialog.error.title.required"))
          .align(Align.FILL)
          .comment(StardustBundle.message("ArticleFromTemplateDialog.topic.title.comment", templateName))
          .focused()
      }
      
      row(StardustBundle.message("ArticleFromTemplateDialog.topic.file.name")) {
        cell(fileNameField).resizableColumn()
          .bindText(newArticleData::filename)
          .requireNotBlank(StardustBundle.message("ArticleFromTemplateDialog.error.filename.required"))
          .requireNoProhibitedSymbols(StardustBundle.message("ArticleFromTemplateDialog.error.filename.prohibited.symbols"))
          .requireCorrectFilename(solution)
          .align(Align.FILL)
      }
      // Without this group, templateType stays MD and is ignored.
      if(chooseType) {
        buttonsGroup {
          row(StardustBundle.message("ArticleFromTemplateDialog.format")) {
            radioButton(StardustBundle.message("ArticleFromTemplateDialog.format.markdown"), TopicType.MD)
            radioButton(StardustBundle.message("ArticleFromTemplateDialog.format.xml"), TopicType.XML)
          }
        }.bind(::templateType)
      }
    }
  }

  /**
   * The type is null when no format choice was offered.
   */
  fun getData() : NewArticleDataWithType = NewArticleDataWithType(newArticleData,if(chooseType) templateType else null)
}
