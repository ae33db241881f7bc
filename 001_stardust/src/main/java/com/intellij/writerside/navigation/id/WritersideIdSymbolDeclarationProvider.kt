/*
 * Finds ID declarations on Markdown headers, Markdown paragraphs and XML attribute values for the
 * platform's declaration lookup. If the element's article maps back to original Markdown,
 * declarations come from that Markdown's identifier repository. Otherwise they are read from XML.
 * A negative offset asks for every declaration, and a non-negative offset asks only for
 * declarations at that position.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.psi.PsiSymbolDeclaration
import com.intellij.model.psi.PsiSymbolDeclarationProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.services.withNebula
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeaderContent
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import stardust.util.adjustToElement

class WritersideIdSymbolDeclarationProvider : PsiSymbolDeclarationProvider {
  override fun getDeclarations(element: PsiElement, offsetInElement: Int): Collection<PsiSymbolDeclaration> {
    // Other element types are rejected before the article lookup, which therefore runs only for
    // these three kinds.
    if (element !is MarkdownHeaderContent && element !is MarkdownParagraph && element !is XmlAttributeValue)
      return emptyList()

    val declarations = mutableListOf<PsiSymbolDeclaration>()
    val file = element.containingFile

    file.project.withNebula {
      // A missing article, a missing base tag or a missing original Markdown leaves original null,
      // and the code then takes the XML path.
      val baseElement = it.findArticleForPsiElement(element)?.root?.baseElement
      val original = baseElement?.let { base -> TransformedMarkdown.findOriginalMarkdown(base) }

      if (original != null)
        declarations.addAll(collectMarkdownDeclarations(original, file, element, offsetInElement))
      else
        declarations.addAll(collectXmlDeclarations(file, element, offsetInElement))
    }

    return declarations
  }

  private fun collectMarkdownDeclarations(
    markdown: TransformedMarkdown,
    file: PsiFile,
    element: PsiElement,
    offsetInElement: Int,
  ): Collection<PsiSymbolDeclaration> {
    val declarations = mutableListOf<PsiSymbolDeclaration>()
    // The repository is queried by file offsets, so the element-relative offset is converted
    // first; for example, offset 3 in an element starting at 40 looks up 43.
    val offsetInFile = offsetInElement + element.textRange.startOffset
    val identifiers = when {
      // A negative offset returns every declaration in the repository that lies inside this
      // element.
      offsetInElement < 0 -> markdown.identifierRepository.getDeclarations()
        .filter { element.textRange.contains(it.range) }
      else -> markdown.identifierRepository.getDeclarationsByOffset(offsetInFile)
    }

    for (declaration in identifiers) {
      val rangeInFile = declaration.range
      // Repository ranges are file-relative, so each range is adjusted to the element before it is
      // stored in the declaration.
      val rangeInElement = rangeInFile.adjustToElement(element)
      val symbol = when {
        // A synthetic declaration on a header becomes an implicit symbol that carries both the
        // generated name and the header text covered by the range.
        element is MarkdownHeaderContent && declaration.isSynthetic -> WritersideImplicitIdSymbol(
          file,
          rangeInFile,
          rangeInElement.substring(element.text),
          declaration.name,
        )

        // Attribute values get XML ID symbols even when their declarations come from the Markdown
        // repository.
        element is XmlAttributeValue -> WritersideXmlIdSymbol(file, rangeInFile, declaration.name)

        else -> WritersideIdSymbol(file, rangeInFile, declaration.name)
      }

      declarations += WritersideIdSymbolDeclaration(symbol, element, rangeInElement)
    }

    return declarations
  }

  private fun collectXmlDeclarations(
    file: PsiFile,
    element: PsiElement,
    offsetInElement: Int,
  ): Collection<PsiSymbolDeclaration> {
    if (file !is XmlFile || element !is XmlElement)
      return emptyList()

    // A non-negative offset resolves only the symbol of this element, while a negative offset
    // passes the element to a visitor that adds a declaration when it visits a tag that has a
    // symbol.
    when (offsetInElement) {
      in 0..Int.MAX_VALUE -> {
        val symbol = WritersideXmlIdSymbol.fromXmlElement(element) ?: return emptyList()
        // Symbol ranges are file-relative, and shifting by the element start makes them
        // element-relative; for example, 50..55 in an element starting at 48 becomes 2..7.
        val rangeInElement = symbol.range.shiftLeft(element.textRange.startOffset)

        return listOf(WritersideIdSymbolDeclaration(symbol, element, rangeInElement))
      }

      else -> {
        val declarations = mutableListOf<PsiSymbolDeclaration>()

        element.accept(object : XmlElementVisitor() {
          override fun visitXmlTag(tag: XmlTag) {
            val symbol = WritersideXmlIdSymbol.fromXmlElement(tag) ?: return
            val rangeInElement = symbol.range.shiftLeft(element.textRange.startOffset)

            declarations += WritersideIdSymbolDeclaration(symbol, tag, rangeInElement)
          }
        })

        return declarations
      }
    }
  }
}
