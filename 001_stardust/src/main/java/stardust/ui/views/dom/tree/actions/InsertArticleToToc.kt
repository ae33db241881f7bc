/*
 * Inserts an article into a product's table of contents, either after a given element or as its
 * first child. An article that already has a TOC element is not inserted again: an error is shown
 * and the existing element is returned. Otherwise the parent and position are computed and
 * addNewTocElementToParent adds the child. When the article's module differs from the child's
 * module, the child's origin is set to that module. If the product had no TOC elements, the new
 * topic becomes the start page. The insertion is logged, and it can optionally open the article
 * and select it in the tree.
 */
package stardust.ui.views.dom.tree.actions

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.writerside.analytics.TocUsageCollector
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.ui.tocTree.TocElementKey
import stardust.util.StardustBundle
import stardust.util.Utils

/**
 * Returns the existing element, the new one, or null if creation inside the write command gives
 * null.
 */
fun HelpSolution.insertArticleToToc(
  product: ProductProfile,
  article: Article,
  nextTo: TocElement?,
  isNested: Boolean = false,
  wrapToWriteAction: Boolean = true,
  openNewToc: Boolean = true
): TocElement? {
  val project = product.project
  val existingTocElement = product.findDescendantTocFor(article.id)
  if (existingTocElement != null) {
    val message = StardustBundle.message("ui.toc.element.add.failed.item.already.present", article.getTitle(product))
    Utils.showError(message, project, null)
    if (openNewToc) mainToolWindowManager?.rebuildTreeAndSelectLater(TocElementKey.forTocElement(existingTocElement))
    return existingTocElement
  }

  val parent = determineParent(product, nextTo, isNested)
  val siblings = parent.children
  val newChild = createChildTocElement(
    parent, project, product, isNested, siblings, nextTo, article, wrapToWriteAction
  ) ?: return null

  TocUsageCollector.logArticleInserted(listOf(newChild))

  if (openNewToc) {
    article.openInEditor()
    mainToolWindowManager?.rebuildTreeAndSelectLater(TocElementKey.forTocElement(newChild))
  }

  return newChild
}


// util functions

private fun determineParent(product: ProductProfile, nextTo: TocElement?, isNested: Boolean): TocElement {
  // Nested inserts go under nextTo itself, and plain inserts go under nextTo's parent. A null
  // nextTo, or a null parent, falls back to the product as the top-level parent.
  return (if (isNested) nextTo else nextTo?.parentTocElement) ?: product
}

private fun createChildTocElement(
  parent: TocElement,
  project: Project,
  product: ProductProfile,
  isNested: Boolean,
  siblings: List<TocElement?>,
  nextTo: TocElement?,
  article: Article,
  wrapToWriteAction: Boolean
): TocElement? {
  return if (wrapToWriteAction)
    createTocElementWithWriteAction(parent, project, product, isNested, siblings, nextTo, article)
  else createTocElementWithoutWriteAction(parent, project, product, isNested, siblings, nextTo, article)
}

private fun createTocElementWithWriteAction(
  parent: TocElement,
  project: Project,
  product: ProductProfile,
  isNested: Boolean,
  siblings: List<TocElement?>,
  nextTo: TocElement?,
  article: Article
): TocElement? = WriteCommandAction.writeCommandAction(parent.project)
  .withGlobalUndo()
  .withGroupId(null)
  .withName(StardustBundle.message("StardustProductTreeExKt.insertArticleToToc.undo.command.name"))
  .compute<TocElement, Throwable> {
    // Pending document edits are committed to PSI before the TOC model is read and changed.
    project.commitAllDocuments()
    // This is checked before the child is added, so the first article added to an empty product
    // becomes its start page.
    val noTopicsInProduct = product.tocElements.isEmpty()
    // With siblings [A, B, C] and nextTo B, the index is 1 + 1 = 2, so the article goes after B.
    // If nextTo is not among the siblings, indexOf gives -1, so the position is 0. The cap keeps
    // the position at most the sibling count.
    val childPosition = (if (isNested) 0 else siblings.indexOf(nextTo) + 1).coerceAtMost(siblings.size)
    addNewTocElementToParent(parent, article, childPosition, product, noTopicsInProduct)
  }

private fun createTocElementWithoutWriteAction(
  parent: TocElement,
  project: Project,
  product: ProductProfile,
  isNested: Boolean,
  siblings: List<TocElement?>,
  nextTo: TocElement?,
  article: Article
): TocElement? {
  project.commitAllDocuments()
  val noTopicsInProduct = product.tocElements.isEmpty()
  val childPosition = (if (isNested) 0 else siblings.indexOf(nextTo) + 1).coerceAtMost(siblings.size)
  return addNewTocElementToParent(parent, article, childPosition, product, noTopicsInProduct)
}

fun Project.commitAllDocuments() {
  PsiDocumentManager.getInstance(this).commitAllDocuments()
}

private fun addNewTocElementToParent(
  parent: TocElement,
  article: Article,
  position: Int,
  product: ProductProfile,
  noTopicsInProduct: Boolean
): TocElement {
  val module = article.helpModule
  val newChild = parent.addChild(article.id, position)

  // The origin is recorded only when the article belongs to a module other than the one containing
  // the new element.
  if (module != null && module != newChild.containingModule) {
    newChild.modify { newChild.origin.stringValue = module.name }
  }

  if (noTopicsInProduct) product.setStartPage(newChild.topic.stringValue)

  return newChild
}
