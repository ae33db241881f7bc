/*
 * Adds a select-in target that reveals the current topic in the Writerside tool window tree.
 * canSelect accepts a file only if HelpSolution maps it to a module and that module holds a
 * non-library article with the file's name. select then resolves the article from the element's
 * file and asks the main tool window manager to open the tree at the article's id.
 */
package stardust.actions

import com.intellij.ide.impl.SelectInTargetPsiWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.util.StardustBundle

class TopicTreeOpener(project: Project) : SelectInTargetPsiWrapper(project) {

  override fun toString(): String {
    return StardustBundle.message("actions.open.tree", "Writerside")
  }

  override fun canSelect(file: PsiFileSystemItem): Boolean {
    val module = HelpSolution.getInstance(file.project).getModuleForFile(file.virtualFile)
    if (module == null) {
      return false
    }

    val topic = module.findArticle(file.name)
    if (topic == null) {
      return false
    }

    return !topic.isLibrary()
  }

  override fun select(element: PsiElement, requestFocus: Boolean) {
    // originalFile maps a non-physical copy back to its source file, so the article lookup sees
    // the real file.
    val article = Article.getArticleProxy(element.containingFile.originalFile)
    if (article == null) {
      return
    }

    HelpSolution.getInstance(element.project)
      .mainToolWindowManager
      .tryOpenTreeAt(article.id)
  }

  /**
   * Selection by virtual file does nothing; only the PSI element overload opens the tree.
   */
  override fun select(selector: Any, virtualFile: VirtualFile, requestFocus: Boolean) {
  }

  override fun getToolWindowId(): String {
    return "Writerside"
  }

  /**
   * Returning null means no sub-view inside the tool window is targeted.
   */
  override fun getMinorViewId(): String? {
    return null
  }

  /**
   * The weight sets where this target sorts among the other select-in targets.
   */
  override fun getWeight(): Float {
    return 5.5f
  }
}
