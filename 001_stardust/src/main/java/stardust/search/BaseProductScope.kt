/*
 * Abstract search scope that pairs a product profile with a set of topic IDs. Subclasses can test
 * membership by file name and turn a file into an Article through PSI. It always searches module
 * content and never libraries, and subclasses supply contains.
 */
package stardust.search

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile

abstract class BaseProductScope(
  project: Project,
  private val product: ProductProfile,
  private val topicIds: Set<String>,
) : GlobalSearchScope(project) {

  /**
   * Membership is decided by the file name alone, extension included, so same-named files in
   * different folders all match.
   */
  protected fun isTopicFromProduct(file: VirtualFile): Boolean = topicIds.contains(file.name)


  protected fun getProductDisplayName(): String {
    return product.displayName
  }

  public override fun isSearchInModuleContent(aModule: Module): Boolean {
    return true
  }

  override fun isSearchInLibraries(): Boolean {
    return false
  }

  protected open fun findArticle(file: VirtualFile): Article? {
    // A scope created without a project resolves no articles and returns null instead of failing.
    val project = this.project ?: return null
    val psiManager = PsiManager.getInstance(project)
    val psiFile = psiManager.findFile(file)
    return if (psiFile == null) null else Article.getInstance(psiFile)
  }
}
