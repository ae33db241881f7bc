/*
 * Intention that adds the current product instance to the instance filter of the DOM item at the
 * caret, the reverse of ExcludeFromInstance. It is offered only when the item's filter, parsed
 * with the module's alias context, does not intersect a filter built from the current product id.
 * invoke builds that product filter and passes it to include, which extends the existing filter
 * inside a write action.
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
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.base.DomItem
import stardust.util.StardustBundle.message

class IncludeToInstance : DomBasedIntention() {
  @Nls(capitalization = Nls.Capitalization.Sentence)
  override fun getText(): String = message("intention.names.include.to.instance")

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
    return (currentElement is DomItem && currentProduct != null &&
            !TokenFilter.from(currentElement.instance.stringValue, currentProduct.helpModule?.aliasContext)
              .intersects(TokenFilter.from(currentProduct.id.stringValue, null)))
  }

  private fun include(
    what: DomItem,
    where: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
  ) {
    what.instance.run {
      val currentFilter = stringValue
      // A blank filter is left untouched, so only items with an existing non-blank filter are
      // changed.
      if (!StringUtil.isEmptyOrSpaces(currentFilter))
        // If extending makes the filter cover everything, the attribute is undefined instead of
        // holding an all-matching filter. Otherwise the extended filter's text is stored.
        TokenFilter.from(currentFilter, aliasContext)
          .extendWith(where)
          .run { if (this.isAll) undefine() else stringValue = toString() }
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
    val currentProduct: ProductProfile = HelpSolution.getInstance(project).getCurrentProduct() ?: return
    val helpModule = currentProduct.helpModule
    // Like ExcludeFromInstance, this passes the product id's string value to TokenFilter.from
    // rather than the attribute itself.
    include(element, TokenFilter.from(currentProduct.id.stringValue, null), helpModule?.aliasContext)
  }

  override fun startInWriteAction(): Boolean = true
}
