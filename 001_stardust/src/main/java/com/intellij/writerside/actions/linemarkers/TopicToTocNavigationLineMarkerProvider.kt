/*
 * Adds a gutter icon to Writerside topic files that leads to the table-of-contents entries
 * pointing at the topic. getLineMarkerInfo puts the icon only on the first level-1 Markdown header
 * or on an XML `topic` tag, and only when some TOC element references the file. Clicking the icon
 * runs TopicToTocNavigationHandler, which is keyed by the topic file name. For each product, the
 * handler finds the matching TOC tree element, or the `include` tag above it. It wraps those
 * targets in a NavigationPopupDescriptor that opens a navigator popup, rendered by
 * TopicToTocPresentationRenderer.
 */
package com.intellij.writerside.actions.linemarkers

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider
import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.codeInsight.navigation.TargetPresentationProvider
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.util.NlsContexts
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.firstLeaf
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.filetype.TopicLanguage
import java.awt.event.MouseEvent
import javax.swing.Icon
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader
import stardust.markdown.isWritersideTopicFile
import stardust.project.HelpSolution
import stardust.project.completion.include.getCurrentProductId
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.model.ModelTagElement
import stardust.project.navigation.TocElementTopicReferenceProvider
import stardust.ui.icons.StardustIcons
import stardust.util.StardustBundle

internal class TopicToTocNavigationLineMarkerProvider : RelatedItemLineMarkerProvider() {

  /**
   * Checks run from cheapest to costliest, so the reference search in notInAnyInstance only runs
   * for the anchor elements.
   */
  override fun getLineMarkerInfo(element: PsiElement): RelatedItemLineMarkerInfo<*>? {
    val topicFile = element.containingFile
    if (!topicFile.isWritersideTopicFile()) return null

    // 1. only display line marker on the first level 1 markdown header or on the topic tag
    if (!(topicFile.isFirstMarkdownHeader(element) || (topicFile.isTopicTagInXmlFile(element)))) return null

    // 2. do not display line marker if the topic is not referenced from any TOC element
    if (topicFile.notInAnyInstance) return null

    // The marker is attached to the first leaf of the header or tag, and its range is that leaf's
    // text range.
    return RelatedTocElementsLineMarkerInfo(element = element.firstLeaf(), file = topicFile)
  }

  override fun getIcon(): Icon = StardustIcons.topicToTocGutter
  override fun getName(): String = StardustBundle.message("gutter.icon.navigate.from.topic.to.toc.file.name")


  /**
   * True if no TOC element references this topic file
   */
  private val PsiFile.notInAnyInstance: Boolean
    get() = CachedValuesManager.getManager(project).getCachedValue(this) {
      // Every reference to the file is searched, but only TOC element id references count; links
      // from other topics do not stop the result from being true.
      val noReferences = ReferencesSearch.search(this)
        .none { it is TocElementTopicReferenceProvider.TocElementIdReference }

      // The result is recomputed after any PSI change in the project, because a TOC edit anywhere
      // can add or remove a reference.
      CachedValueProvider.Result.create(noReferences, this, PsiModificationTracker.MODIFICATION_COUNT)
    }

  /**
   * @return true if
   * - file is a Markdown file
   * - This markdown header has no previous header sibling
   * - This markdown header is a level 1 header
   */
  private fun PsiFile.isFirstMarkdownHeader(element: PsiElement) = this is MarkdownFile
      && element is MarkdownHeader
      && element.level == 1
      && PsiTreeUtil.getPrevSiblingOfType(element, MarkdownHeader::class.java) == null

  /**
   * @return true if
   * - file language is [TopicLanguage]
   * - This XML tag is a `topic` tag
   */
  private fun PsiFile.isTopicTagInXmlFile(element: PsiElement): Boolean {
    // Only the tag's name is checked, not its position, so any `topic` tag in a topic-language
    // file qualifies.
    return this.language is TopicLanguage && (element as? XmlTag)?.name == "topic"
  }


  private data class NavigationPopupDescriptor(
    val targets: Collection<PsiElement>,
    @NlsContexts.PopupTitle val title: String,
    @NlsContexts.TabTitle val findUsagesTitle: String,
    val renderer: TargetPresentationProvider<PsiElement>,
  ) {

    fun showPopup(e: MouseEvent) {
      // Nothing to show without targets
      val navigatablePsiElement = targets.firstOrNull() ?: return

      // The navigator gets the whole target collection; the first target is used only to reach its
      // project.
      val navigator = PsiTargetNavigator { targets }
        .presentationProvider(renderer)
        .tabTitle(findUsagesTitle)

      navigator.navigate(e, title, navigatablePsiElement.project)
    }

  }


  /**
   * Shows the including file for `include` tags.
   */
  private class TopicToTocPresentationRenderer : PsiTargetPresentationRenderer<PsiElement>() {
    override fun getPresentation(element: PsiElement): TargetPresentation {
      return if (element is XmlTag) {
        // The product comes from the tag's current product id; if no product matches, the icon is
        // null and the entry has no icon.
        val targetInstance = HelpSolution.getInstance(element.project).getProductById(element.getCurrentProductId())

        TargetPresentation.builder(element.containingFile.name)
          .icon(targetInstance?.treeIcon)
          .let {
            // For an `include` tag, the container text shows its `from` attribute, so the user can
            // see which file pulls the topic in.
            if (element.name == "include") {
              val fromAttr = element.getAttributeValue("from")
              it.containerText(StardustBundle.message("gutter.icon.navigate.from.topic.to.toc.file.included.from.tip", fromAttr))
            } else {
              it
            }
          }
          .presentation()
      }
      else super.getPresentation(element)
    }
  }


  /**
   * Targets are matched by file name alone, so topics with the same name in different folders lead
   * to the same TOC entries.
   */
  class TopicToTocNavigationHandler(private val topicFileName: String) : GutterIconNavigationHandler<PsiElement> {

    override fun navigate(event: MouseEvent, element: PsiElement) {
      val descriptor = getTargetsPopupDescriptor(element)
      if (descriptor != null) {
        descriptor.showPopup(event)
        return
      }
    }

    /**
     * Targets are collected only when the icon is clicked, not while markers are computed, so the
     * popup always reflects the current TOC trees.
     */
    private fun getTargetsPopupDescriptor(element: PsiElement?): NavigationPopupDescriptor? {
      element ?: return null

      with(HelpSolution.getInstance(element.project)) {
        return NavigationPopupDescriptor(
          getTargetElements(this),
          StardustBundle.message("gutter.icon.navigate.from.topic.to.toc.file.popup.title"),
          StardustBundle.message("gutter.icon.navigate.from.topic.to.toc.file.usages.title"),
          TopicToTocPresentationRenderer()
        )
      }
    }

    fun getTargetElements(solution: HelpSolution): Set<PsiElement> {
      // The LinkedHashSet keeps product order and yields at most one target per product. For
      // example, with products A and B both listing the topic, and B's entry under an include, the
      // result is [A's toc element, B's include tag].
      return solution.productList().mapNotNullTo(LinkedHashSet()) { instance -> findTargetInTree(instance, topicFileName) }.toSet()
    }

    private fun findTargetInTree(instance: ProductProfile, topicFileName: String): PsiElement? {
      // Only the first descendant whose `topic` attribute equals the file name is used; later
      // duplicates in the same tree are ignored.
      return instance.root
        ?.descendantElementsAsList
        ?.find { it.baseElement?.getAttributeValue("topic") == topicFileName }
        ?.let { getIncludeTarget(it) ?: it.baseElement }
    }

    private fun getIncludeTarget(treeElement: ModelTagElement): PsiElement? {
      return treeElement.ancestors.find { it.baseElement?.name == "include" }?.baseElement
    }
  }

  /**
   * The related-items supplier returns an empty list, so clicking reaches the targets only through
   * TopicToTocNavigationHandler.
   */
  private class RelatedTocElementsLineMarkerInfo(
    element: PsiElement,
    file: PsiFile,
  ) : RelatedItemLineMarkerInfo<PsiElement>(
    element,
    element.textRange,
    StardustIcons.topicToTocGutter,
    { StardustBundle.message("gutter.icon.jump.to.toc.file.tooltip") },
    TopicToTocNavigationHandler(file.name),
    GutterIconRenderer.Alignment.CENTER,
    { emptyList() }
  )
}
