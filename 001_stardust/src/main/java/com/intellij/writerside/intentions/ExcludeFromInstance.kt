/*
 * Intention that removes the DOM item at the caret from the current product instance by rewriting
 * the item's instance filter. isAvailable offers it only when the item's filter, parsed with the
 * module's alias context, intersects a filter built from the current product id. invoke builds
 * that same product filter and passes it to exclude, which intersects with its negation. The edit runs
 * inside the write action that startInWriteAction requests.
 */
package com.intellij.writerside.intentions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFile
import com.intellij.util.IncorrectOperationException
import nebula.util.TokenFilter
import nebula.util.TokenFilterAliasContext
import org.jetbrains.annotations.Nls
import stardust.project.HelpSolution
import stardust.project.dom.config.items.base.DomItem
import stardust.util.StardustBundle.message

class ExcludeFromInstance : DomBasedIntention() {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  override fun getText(): String = message("intention.names.exclude.from.instance")

  @Nls(capitalization = Nls.Capitalization.Sentence)
  override fun getFamilyName(): String = text

  override fun isAvailable(
    project: Project,
    editor: Editor?,
    psiFile: PsiFile?,
  ): Boolean {
    if (!super.isAvailable(project, editor, psiFile)) return false
    val currentElement = getCurrentElement(editor, psiFile)
    val currentProduct = HelpSolution.getInstance(project).getCurrentProduct()
    // False when the caret is not on a DomItem or no product is selected, so invoke's early
    // returns mirror these checks.
    return (currentElement is DomItem && currentProduct != null &&
            TokenFilter.from(currentElement.instance.stringValue, currentProduct.helpModule?.aliasContext)
              .intersects(TokenFilter.from(currentProduct.id.stringValue, null)))
  }

  private fun exclude(
    what: DomItem,
    where: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
  ) {
    what.instance.run {
      val currentFilter = stringValue
      // A blank filter is not parsed; it is replaced by the bare negation "!" plus the product
      // filter. A non-blank filter is parsed with the alias context and intersected with the inverted
      // product filter.
      if (!StringUtil.isEmptyOrSpaces(currentFilter))
        stringValue = TokenFilter.from(currentFilter, aliasContext)
          .intersectWith(where.inverted())
          .toString()
      else
        stringValue = "!$where"
    }
  }

  @Throws(IncorrectOperationException::class)
  override fun invoke(
    project: Project,
    editor: Editor?,
    psiFile: PsiFile?,
  ) {
    val element = getCurrentElement(editor, psiFile)
    if (element !is DomItem) return
    // Returns silently when no current product is selected, the same condition that makes
    // isAvailable false.
    val currentProduct = HelpSolution.getInstance(project).getCurrentProduct() ?: return
    val helpModule = currentProduct.helpModule
    exclude(element, TokenFilter.from(currentProduct.id.stringValue, null), helpModule?.aliasContext)
  }

  override fun startInWriteAction(): Boolean = true
}
