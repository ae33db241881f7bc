/*
 * Puts a code vision hint above each tag with an id attribute in Writerside topic files, counting
 * project references to it, and opens those references on click. For a topic tag the whole file is
 * searched for. For any other tag the id value element is searched for, and the search drops that
 * element itself. getHint stops counting at ten matches, while handleClick collects them all and
 * jumps straight to the match when it finds only one.
 */
package com.intellij.writerside.inlayHints

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.xml.XmlTag
import com.intellij.usageView.UsageInfo
import com.intellij.usages.UsageInfo2UsageAdapter
import com.intellij.usages.UsageViewManager
import com.intellij.usages.UsageViewPresentation
import stardust.markdown.isWritersideTopicFile
import stardust.util.StardustBundle
import java.awt.event.MouseEvent
import kotlin.math.min

class WrsCodeVisionProvider : CodeVisionProviderBase() {

  override val groupId: String
    get() = "wrs.code.vision"

  override val name: String
    get() = "Writerside element usages"

  override val id: String
    get() = "wrs.element.usages"

  override val relativeOrderings: List<CodeVisionRelativeOrdering.CodeVisionRelativeOrderingFirst>
    get() = listOf(CodeVisionRelativeOrdering.CodeVisionRelativeOrderingFirst)

  override val defaultAnchor: CodeVisionAnchorKind
    get() = CodeVisionAnchorKind.Top

  override fun acceptsFile(file: PsiFile): Boolean = file.isWritersideTopicFile()

  override fun acceptsElement(element: PsiElement): Boolean = element is XmlTag && element.getAttribute("id") != null

  override fun getHint(element: PsiElement, file: PsiFile): String? {
    if (element !is XmlTag) return null

    val idAttribute = element.getAttribute("id") ?: return null
    val idAttributeValueElement = idAttribute.valueElement ?: return null

    val searchScope = GlobalSearchScope.projectScope(element.project)
    val searchHost = if (element.name == "topic") file else idAttributeValueElement
    // The true argument lifts the element's own access scope, so only the project scope bounds the
    // search.
    val search = ReferencesSearch.search(
      ReferencesSearch.SearchParameters(
        searchHost, searchScope, true
      )
    )

    // The sequence is lazy, so take(10) ends the search after ten kept references instead of
    // finding them all.
    val references = search
      .asSequence()
      .filter { it != null && it.element != idAttributeValueElement }
      .take(10)

    val usagesCount = references.count()
    if (usagesCount == 0) return null

    // The last argument marks a capped count. With 12 references the sequence stops at 10, so the
    // message gets 10 and 1. With 3 references it gets 3 and 0.
    return StardustBundle.message("wrs.element.usages.text", min(usagesCount, 10), if (usagesCount >= 10) 1 else 0)
  }

  override fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
    if (element !is XmlTag) return

    val idAttribute = element.getAttribute("id") ?: return
    val idAttributeValueElement = idAttribute.valueElement ?: return

    val searchProject = element.project
    val searchScope = GlobalSearchScope.projectScope(searchProject)
    val searchHost = if (element.name == "topic") element.containingFile else idAttributeValueElement

    val references = ReferencesSearch.search(searchHost, searchScope)
    val usages = references.findAll()
      .filterNot { it.element == idAttributeValueElement }
      .map { UsageInfo2UsageAdapter(UsageInfo(it)) }
      .toTypedArray()

    // With no usages the click does nothing, and a single usage opens in the editor without a
    // usage view.
    if (usages.isEmpty()) return
    else if (usages.size == 1) {
      usages.first().navigate(true)
      return
    }

    val usageViewManager = UsageViewManager.getInstance(searchProject)
    val usageViewPresentation = UsageViewPresentation().also {
      it.tabText = StardustBundle.message("wrs.element.usages.tab.title", element.name)
      it.isOpenInNewTab = true
    }

    // No target elements are passed, so the view lists only the usages.
    usageViewManager.showUsages(arrayOf(), usages, usageViewPresentation)
  }
}
