/*
 * Renames the single selected TOC element. If the element has a base topic, a dialog renames the
 * library topic; otherwise a popup renames the group's TOC title. Both edits run inside a write
 * command. renameLibrary rewrites the title and id attributes of the root topic tag. It then
 * renames the file either directly or through the rename refactoring, which is scheduled to run
 * later.
 */
package com.intellij.writerside.toolwindow.sniplibs

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.psi.util.PsiUtilCore
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.refactoring.RefactoringFactory
import com.intellij.util.application
import com.intellij.writerside.utils.writeCommandAction
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.tocTree.IStardustProductTree
import stardust.ui.views.dom.tree.showOneFieldTextPopup
import stardust.util.StardustBundle

class RenameLibraryAction : AnAction(StardustBundle.message("actions.rename-library.button")) {

  override fun actionPerformed(e: AnActionEvent) {
    val tocItems = e.getData(IStardustProductTree.TocTreeSelection.DATA_KEY_TOC_TREE_SELECTION) ?: return

    // With no selection, or more than one element selected, the action does nothing.
    val tocItem = tocItems.selectedTocElements.singleOrNull() ?: return
    tocItem.baseTopic?.let { article ->
      renameLibraryArticleWithDialog(article, e)
      // Returning here keeps an element that has a base topic from also going through the group
      // title rename.
      return
    }

    renameGroupTocElementWithPopup(tocItem, e)
  }

  companion object {
    private fun renameLibraryArticleWithDialog(article: Article, e: AnActionEvent) {
      val project = e.project ?: return
      val solution = HelpSolution.getInstance(project)
      val module = article.helpModule ?: return

      //TODO: try to replace with the rename refactoring(F2)
      val dialog = RenameLibraryDialog(article, module)
      // The data is read only after the dialog closes with OK, and the edit runs only in that
      // case.
      if (dialog.showAndGet()) {
        val data = dialog.data
        writeCommandAction(solution, StardustBundle.message("actions.rename-library.command")) {
          renameLibrary(article, data)
        }
      }
    }

    private fun renameGroupTocElementWithPopup(elem: TocElement, e: AnActionEvent) {
      val project = e.project ?: return
      val solution = HelpSolution.getInstance(project)

      // The current title is read under a read action, and a missing title becomes an empty string
      // for the popup's initial value.
      val currentTitle = runReadAction {
        elem.tocTitle.value.orEmpty()
      }

      showOneFieldTextPopup(
        StardustBundle.message("ui.group.elements.field.description"),
        StardustBundle.message("ui.group.elements.field.name"),
        currentTitle
      ) { name ->
        writeCommandAction(solution, StardustBundle.message("actions.rename-library.command")) {
          // Runs only from the popup's callback, with the name the user entered.
          elem.setTocTitle(name)
        }
      }
    }

    internal fun renameLibrary(article: Article, options: RenameLibraryDialog.Data) {
      val project = article.helpSolution.ideaProject

      // If the article has no virtual file, nothing is renamed.
      val file = PsiUtilCore.getPsiFile(project, article.associatedFile.virtualFile ?: return)
      if (file is XmlFile) {
        // Uses the first direct child of the document that is a tag named "topic"; if there is
        // none, the method returns and the file is not renamed either.
        val topicTag = file.document?.children?.firstNotNullOfOrNull { (it as? XmlTag)?.takeIf { tag -> tag.name == "topic" } } ?: return
        topicTag.setAttribute("title", options.newTitle)
        topicTag.setAttribute("id", options.newId)
      }
      else {
        // For a non-XML file the attributes are left unchanged, but the file rename below still
        // runs.
        thisLogger().error("Renaming ." + file.virtualFile?.extension + " libraries is not supported")
      }

      val newFilename = options.newFilename
      // When the new name equals the current file name, both renaming paths are skipped.
      if (newFilename != file.name) {
        if (options.renameAllReferences) {
          val refactoring = RefactoringFactory.getInstance(project).createRename(file, options.newFilename)
          // The rename refactoring runs later on the event thread, so it is separate from the
          // write command that called this method.
          application.invokeLater { refactoring.run() }
        }
        else {
          // Renames only the file itself, with no reference updates.
          file.setName(newFilename)
        }
      }
    }
  }
}
