/*
 * Finds `src` attribute values inside Markdown paragraphs and turns each into a code snippet file
 * reference. getReferences accepts only MarkdownParagraph hosts and asks
 * findSrcAttributeValueRanges for value ranges relative to the paragraph. It then cuts each path
 * out of the paragraph text with those ranges. The ranges come from the flexmark attribute nodes
 * of the whole file, kept only when they lie inside the paragraph. getSearchRequests returns none.
 */
package com.intellij.writerside.navigation.code

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.writerside.nebula.markdown.getFlexmarkAttributesNodes
import com.vladsch.flexmark.ext.attributes.AttributeNode
import nebula.util.toTextRange
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

/**
 * Searches for `src` attributes to a code snippets.
 */
class MarkdownAttributeCodeSnippetReferenceProvider : PsiSymbolReferenceProvider {

    override fun getReferences(
        element: PsiExternalReferenceHost,
        hints: PsiSymbolReferenceHints
    ): Collection<WritersideCodeSnippetFileSymbolReference> {
        if (element !is MarkdownParagraph) return emptyList()

        val srcAttributeRanges = findSrcAttributeValueRanges(element)
        return srcAttributeRanges.map {
            // The range is already relative to the paragraph, so it indexes the paragraph's own
            // text directly.
            val s = it.substring(element.text)
            WritersideCodeSnippetFileSymbolReference(element, it, s)
        }
    }

    override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> = emptyList()

    private fun findSrcAttributeValueRanges(paragraph: MarkdownParagraph): Collection<TextRange> {
        val file = paragraph.containingFile as? MarkdownFile ?: return emptyList()
        val flexmarkAttributesNodes = file.getFlexmarkAttributesNodes() ?: return emptyList()
        val paragraphRange = paragraph.textRange
        val paragraphStartOffset = paragraphRange.startOffset

        // Attribute nodes are collected for the whole file, so containment is checked in file
        // offsets before any shift; nodes in other paragraphs are dropped.
        return flexmarkAttributesNodes.filter { paragraphRange.contains(it.sourceRange.toTextRange()) }
            .flatMap { node ->
                node.children.filterIsInstance<AttributeNode>().filter { attr -> attr.name.toString() == "src" }
                    .mapNotNull { attr ->
                        val range = attr.value.sourceRange
                        // An empty value, such as src="", yields no reference.
                        if (range.isNotEmpty()) {
                            // This converts file offsets to paragraph-relative offsets: a value at
                            // 110..120 in a paragraph starting at 100 becomes 10..20, the form
                            // passed as rangeInElement.
                            attr.value.sourceRange.toTextRange().shiftLeft(paragraphStartOffset)
                        } else {
                            null
                        }
                    }
            }
    }
}
