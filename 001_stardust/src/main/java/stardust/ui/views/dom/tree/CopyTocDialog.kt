/*
 * Shows a modal dialog that asks for a new name, prefilled from the given file. The dialog's title
 * and field label are supplied by the caller. The entered name must be non-blank, free of
 * prohibited symbols and a valid file name for the solution. After the dialog closes, the caller
 * reads the result through getNewName.
 */
package stardust.ui.views.dom.tree

import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.PsiFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel

import javax.swing.JComponent

import org.apache.commons.io.FilenameUtils
import org.jetbrains.annotations.Nls

import stardust.project.HelpSolution
import stardust.util.StardustBundle

class CopyTocDialog(file: PsiFile, @Nls  private val actionName: String, @Nls private val fieldName: String, private val solution: HelpSolution) : DialogWrapper(false) {
  
  /**
   * Keeps the name without its path or extension, so "main.tree" becomes "main". This is also the
   * value returned if the field is never edited.
   */
  private var newName: String = FilenameUtils.getBaseName(file.name)
  
  fun getNewName() : String = newName
  
  init {
    title = actionName
    isModal = true
    init()
  }

  override fun createCenterPanel(): JComponent {
    return panel {
      row(fieldName) {
        textField().resizableColumn().bindText({ newName }, { newName = it })
          .align(AlignX.FILL)
          .requireNotBlank(StardustBundle.message("ArticleFromTemplateDialog.error.filename.required"))
          .requireNoProhibitedSymbols(StardustBundle.message("ArticleFromTemplateDialog.error.filename.prohibited.symbols"))
          .requireCorrectFilename(solution)
          .focused()
      }
    }
  }

}
