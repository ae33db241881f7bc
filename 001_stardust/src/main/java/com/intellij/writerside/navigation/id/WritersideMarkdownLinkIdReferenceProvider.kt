/*
 * Supplies id references for Markdown link destinations. It parses the destination text into an
 * optional file name plus an element id and its range. If the id is present and non-blank and the
 * target is not a URL with a scheme, it creates one WritersideIdSymbolReference over the id's
 * range, marked as coming from a Markdown anchor. It contributes no search requests.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import nebula.util.parseElementReferenceText
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination

internal class WritersideMarkdownLinkIdReferenceProvider : PsiSymbolReferenceProvider {
  override fun getReferences(
    element: PsiExternalReferenceHost,
    hints: PsiSymbolReferenceHints
  ): Collection<PsiSymbolReference?> {
    if (element !is MarkdownLinkDestination)
      return listOf()

    val referenceData = parseElementReferenceText(element.text)
      ?: return listOf()

    val elementId = referenceData.elementId
    val elementIdRange = referenceData.elementIdRange
    if (elementId == null || elementIdRange == null)
      return listOf()

    // A link without a file name points into the current file, so that file's name is checked
    // instead.
    val targetArticleFile = referenceData.fileName ?: element.containingFile.name
    if (EXTERNAL_PREFIX_REGEX.find(targetArticleFile) != null || elementId.isBlank())
      return listOf()

    return listOf(
      WritersideIdSymbolReference(
        element = element,
        rangeInElement = elementIdRange,
        elementId = elementId,
        fromMarkdownAnchor = true,
      )
    )
  }

  override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest?> {
    return listOf()
  }

  companion object {
    private val EXTERNAL_PREFIX_REGEX: Regex = "^[a-zA-Z0-9]+://".toRegex()
  }
}
