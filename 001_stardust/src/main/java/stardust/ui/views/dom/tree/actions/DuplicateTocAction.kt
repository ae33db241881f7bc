/*
 * Duplicates the topic file behind a selected TOC element. The user names the copy in
 * CopyTocDialog, and the file is copied into the source's directory under that name with the
 * source's extension. An XML-based copy takes its id from the new filename, and the copy is then
 * inserted into the TOC next to the source element. Copying runs inside an undoable command with a
 * nested write action; afterwards the copy is selected in the project view and opened in an
 * editor. Subclasses only supply the command name and the label of the name field.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.ide.util.EditorHelper
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.file.PsiDirectoryImpl
import com.intellij.refactoring.RefactoringBundle
import com.intellij.refactoring.copy.CopyFilesOrDirectoriesHandler
import com.intellij.refactoring.copy.CopyHandler
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.IncorrectOperationException

import java.io.IOException

import org.apache.commons.io.FilenameUtils
import org.jetbrains.annotations.Nls

import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.tocTree.IStardustProductTree
import stardust.ui.views.dom.tree.CopyTocDialog
import stardust.util.StardustBundle

/**
 * actionName serves as the dialog's action text and as the command name. fieldName labels the
 * dialog's name field.
 */
abstract class DuplicateTocAction(@Nls private val actionName: String,
                                  @Nls private val fieldName: String,
                                  private val treeView: IStardustProductTree) :
    AnAction(StardustBundle.message("ui.duplicate.action.name"),
             StardustBundle.message("ui.duplicate.action.description"),
             null) {

  override fun actionPerformed(e: AnActionEvent) {
    val selection = treeView.tocTreeSelection
    // The action stops silently if nothing is selected, if the topic has no file, or if the
    // product has no help solution.
    val tocElement = selection.getFirstSelectedTocElement() ?: return
    val toCopy = tocElement.baseTopic?.associatedFile ?: return
    val product = tocElement.parentProduct
    val solution = product.helpSolution ?: return
    val dialog = CopyTocDialog(toCopy, actionName, fieldName, solution)

    // The copy is made only when the dialog is confirmed. The name lambda reads the dialog's value
    // after it has closed.
    if (dialog.showAndGet()) {
      tocElement.duplicateArticle(toCopy, product, solution, actionName) {
        dialog.getNewName()
      }
    }

  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  /**
   * Enabling checks the event's single selected TOC element, but actionPerformed uses the tree's
   * first selected element. The two are expected to coincide.
   */
  override fun update(e: AnActionEvent) {
    val selected = e.theOnlySelectedToc()
    e.presentation.apply {
      isEnabled = selected != null && selected.baseTopic != null
                  && treeView.tocTreeSelection.selectedTreeNodes.isNotEmpty()
    }
  }

  companion object {

    /**
     * Duplicates an article and inserts the duplicate into the TOC.
     * Returns the virtual file of the newly created article file.
     */
    fun TocElement.duplicateArticle(toCopy: PsiFile,
                                    product: ProductProfile,
                                    solution: HelpSolution,
                                    actionName: @Nls String,
                                    nameFromUser: () -> String): VirtualFile? {
      // The copy is placed in the source file's own directory. A file with no parent directory
      // yields null.
      val parent = toCopy.parent ?: return null
      // nameFromUser is called exactly once, before copying starts.
      executeCopying(toCopy.project, toCopy, parent, nameFromUser(), actionName)?.let { psiFile ->
        Article.getInstance(psiFile)?.let { newArticle ->
          if (newArticle.isXmlBased) {
            newArticle.updateIdFromFilename()
          }
          // The receiver (the source element) is the insertion anchor, and the copy is added as a
          // sibling, not nested.
          solution.insertArticleToToc(product, newArticle, this, isNested = false)
          return newArticle.containerFile
        }
      }
      return null
    }

    private fun executeCopying(project: Project,
                               file: PsiFile,
                               targetDirectory: PsiDirectory,
                               newName: String,
                               @Nls actionName: String): PsiFile? {
      // The lambda assigns this variable. It stays null if the read-only check fails or copying
      // throws.
      var result: PsiFile? = null
      CommandProcessor.getInstance().executeCommand(
          project,
          {
            // The true argument notifies the user about read-only targets. Returning here ends the
            // command without copying.
            if (!CommonRefactoringUtil.checkReadOnlyStatus(project, setOf(targetDirectory), true)) return@executeCommand
            try {
              WriteCommandAction.writeCommandAction(project).withName(actionName).run<IncorrectOperationException> {
                (targetDirectory as PsiDirectoryImpl).executeWithUpdatingAddedFilesDisabled {
                  // The extension comes from the source name, so for example a new name
                  // "setup-copy" with source "setup.topic" gives "setup-copy.topic".
                  result = targetDirectory.copyFileFrom("$newName.${FilenameUtils.getExtension(file.name)}", file)
                }
              }
              // Finishing the just-submitted dumb-mode tasks lets the following update and
              // navigation steps see the new file.
              DumbService.getInstance(project).completeJustSubmittedTasks()
              CopyFilesOrDirectoriesHandler.updateAddedFiles(mutableListOf(result))
              result?.let { copy ->
                CopyHandler.updateSelectionInActiveProjectView(copy, project, false)
                // Opens the new copy, not the source file.
                EditorHelper.openInEditor(copy, true, true)
              }
            }
            catch (ex: IncorrectOperationException) {
              // Errors are shown to the user instead of propagating, so the caller simply receives
              // null.
              Messages.showErrorDialog(project,
                                       ex.message,
                                       RefactoringBundle.message("error.title"))
            }
            catch (ex: IOException) {
              Messages.showErrorDialog(project,
                                       ex.message,
                                       RefactoringBundle.message("error.title"))
            }
          },
          actionName,
          null)
      return result
    }
  }

}
