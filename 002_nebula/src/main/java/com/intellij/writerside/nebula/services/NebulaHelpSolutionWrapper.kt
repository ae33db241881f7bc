/*
 * Interface for looking up articles and help modules around a HelpSolution by module and file
 * name, by virtual file or by PSI element. It also holds the currently selected product and
 * module. Default methods build on the abstract lookups, so implementations supply only the base
 * forms.
 */
package com.intellij.writerside.nebula.services

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.core.project.HelpModule
import nebula.core.project.HelpSolution
import java.io.Closeable

interface NebulaHelpSolutionWrapper : Closeable {

  fun findArticle(moduleName: String, fileName: String): Article?

  fun findArticle(file: VirtualFile): Article?

  fun findArticleForPsiElement(element: PsiElement): Article?

  fun findOriginalMarkdown(element: PsiElement): TransformedMarkdown? {
    // Returns null if there is no article, no root or no base element along the chain.
    return findArticleForPsiElement(element)?.root?.baseElement
      ?.let(TransformedMarkdown::findOriginalMarkdown)
  }

  fun findModuleForPsiElement(element: PsiElement): HelpModule?

  fun findModuleByName(name: String): HelpModule?

  val solution: HelpSolution

  val currentProduct: ProductProfile

  fun setCurrentProduct(productId: String)

  /**
   * Delegates by id, so implementations only handle selection by string.
   */
  fun setCurrentProduct(productProfile: ProductProfile) = setCurrentProduct(productProfile.id)

  val currentModule: HelpModule

  val helpModules: List<HelpModule>
}
