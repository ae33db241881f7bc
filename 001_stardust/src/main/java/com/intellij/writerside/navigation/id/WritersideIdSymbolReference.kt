/*
 * Resolves an element id written in an "a" or "include" tag, or in a Markdown link anchor, to
 * symbols for the element that declares that id. Resolution runs inside withNebula in four steps:
 * the id is interpolated in the element's context, the source article is found, the target article
 * is chosen by the kind of host, and the id is looked up under that article's root. An XML target
 * gives one WritersideXmlIdSymbol. Any other target is matched against the original Markdown's
 * identifier declarations, and each step that finds nothing ends in an empty collection.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.navigation.model.WritersidePsiSymbolReference
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.markdown.positions.IdentifierRepository
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.nebula.services.withNebula
import com.vladsch.flexmark.ast.Link
import nebula.core.compiler.articleFromOrigin
import nebula.core.content.article.Article
import nebula.core.content.article.tags.A
import nebula.core.model.ModelTagElement
import stardust.util.adjustToElement
import stardust.util.adjustToHeaderIfPossible
import stardust.util.findElementIdAttribute
import stardust.util.interpolateForArticleElement
import stardust.util.interpolateStringWithTagContext

internal class WritersideIdSymbolReference(
  element: PsiExternalReferenceHost,
  rangeInElement: TextRange? = null,
  private val elementId: String,
  private val fromMarkdownAnchor: Boolean = false,
) : WritersidePsiSymbolReference(element, rangeInElement) {

  public override fun resolveReference(): Collection<Symbol> {
    val project = element.project

    // Each step that yields null returns early from the lambda with an empty list, so a missing
    // article, root or id never throws.
    return project.withNebula { nebula: NebulaHelpSolutionWrapper ->
      val transformedId = nebula.interpolateForArticleElement(elementId, element)
        ?: return@withNebula emptyList<Symbol>()

      val fromArticle = nebula.findArticleForPsiElement(element)
        ?: return@withNebula emptyList<Symbol>()

      val targetArticle = getTargetArticle(nebula, fromArticle)
      val targetArticleRoot = targetArticle?.root
      val targetElement = targetArticleRoot?.let {
        it.findElementIdAttribute(transformedId)
      } ?: return@withNebula emptyList<Symbol>()

      // XML targets return here. Only targets that are not XmlElement reach the Markdown lookup
      // below.
      when (targetElement) {
        is XmlElement -> {
          val idSymbol = WritersideXmlIdSymbol.fromXmlElement(targetElement, elementId)
          return@withNebula if (idSymbol == null) emptyList() else listOf(idSymbol)
        }
        else -> Unit
      }

      // The target root's base tag is the key for finding the Markdown the
      // article came from. If there is no such tag, or no Markdown for it, the result is empty.
      val contextElement = targetArticle?.root?.baseElement

      return@withNebula contextElement
        ?.let { TransformedMarkdown.findOriginalMarkdown(it) }
        ?.let { createSymbolsByMarkdownIdentifier(it, transformedId, targetElement) }
        .orEmpty()
    }
  }

  /**
   * Non-tag hosts, such as Markdown link destinations, go through the Markdown mapping. A tag
   * other than "a" or "include" gives null, so resolution yields nothing.
   */
  private fun getTargetArticle(nebula: NebulaHelpSolutionWrapper, currentArticle: Article): Article? {
    val xmlTag = element as? XmlTag
      ?: return getTargetArticleForMdLink(nebula, currentArticle)

    val root = currentArticle.root ?: return null
    when (xmlTag.name) {
      "a" -> {
        // In XML articles the model A element at the tag's offset already carries its target
        // article.
        if (currentArticle.isXmlBased) {
          val xmlA = root.findElementByOffset(element.textOffset) as? A
          return xmlA?.targetArticle
        }
        // Only the part before "#" names the file. A blank part, as in href "#intro", or a missing
        // href keeps the search in the current article.
        val href = xmlTag.getAttributeValue("href")
          ?.split("#")?.get(0)?.takeIf { it.isNotBlank() }
          ?: return currentArticle

        val hrefEl = xmlTag.interpolateStringWithTagContext(href, root)
          ?: return currentArticle

        // An href that cannot be mapped to an article falls back to the current one rather than to
        // null.
        return articleFromOrigin(root, hrefEl) ?: currentArticle
      }
      "include" -> {
        return currentArticle.getIncludeSource(xmlTag) as? Article
      }
      else -> return null
    }
  }

  private fun getTargetArticleForMdLink(nebula: NebulaHelpSolutionWrapper, currentArticle: Article): Article? {
    val mdLinkTag = findTagElementForMdLink(nebula, currentArticle) as? A
    return mdLinkTag?.targetArticle
  }

  /**
   * Transforms the containing file to topic XML with positions kept, takes the first Link node at
   * the element's offset, then finds the generated tag whose stored link index equals that node's
   * index.
   */
  private fun findTagElementForMdLink(nebula: NebulaHelpSolutionWrapper, currentArticle: Article): ModelTagElement? {
    val containingFile = element.containingFile
    val transformed = TransformedMarkdown.transformToTopicXml(
      containingFile,
      withPositions = true,
      idGenerator = with(TransformedMarkdown) { nebula.currentModule.idGenerator }
    )
    val positionMapping = transformed.positionMapping
    val mdLinkIdx = positionMapping.findIndexesByOffsetAndNodeClass(element.textOffset, Link::class.java).firstOrNull()
      ?: return null

    // markdown link index property of the generated tag
    return currentArticle.root?.findFirstElementByPredicate { it.getProperty("\u00d1") == mdLinkIdx }
  }

  private fun createSymbolsByMarkdownIdentifier(
    md: TransformedMarkdown,
    name: String,
    target: PsiElement,
  ): List<WritersideIdSymbol> {
    // Same-named declarations count only if their range intersects the target's range, so
    // declarations elsewhere in the file are dropped.
    val declarations = md.identifierRepository.getDeclarationsByName(name)
      .filter { it.range.intersects(target.textRange) }

    val result = mutableListOf<WritersideIdSymbol>()
    for (declaration in declarations) {
      // Synthetic declarations become implicit symbols anchored to a header where possible.
      // Written ones become plain symbols over their own range.
      if (declaration.isSynthetic) {
        result += createImplicitIdSymbol(target.adjustToHeaderIfPossible(), declaration)
      } else {
        result += WritersideIdSymbol(target.containingFile, declaration.range, declaration.name)
      }
    }

    return result
  }

  /**
   * The range is adjusted relative to the container only to cut the display text out of
   * container.text. The symbol itself keeps the unadjusted file range.
   */
  private fun createImplicitIdSymbol(container: PsiElement, identifier: IdentifierRepository.Identifier): WritersideImplicitIdSymbol {
    val range = identifier.range.adjustToElement(container)
    return WritersideImplicitIdSymbol(
      file = container.containingFile,
      range = identifier.range,
      text = range.substring(container.text),
      generatedId = identifier.name,
      giveWayToMarkdownPluginTargets = fromMarkdownAnchor,
    )
  }
}
