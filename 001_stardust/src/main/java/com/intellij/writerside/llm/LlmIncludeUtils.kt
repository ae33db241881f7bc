/*
 * Collects include placeholders (from, origin, element-id and a source range) from a topic XML
 * file or a Markdown file, optionally limited to a selection. For topic XML, it finds the smallest
 * PSI element covering the range and keeps the include XmlTags inside it. For Markdown, it
 * transforms the file to topic XML and walks the model include elements of the matching article.
 * Each element's parent is mapped back to its Markdown node, whose HtmlInline children are scanned
 * for matching include tags. Tags without from or element-id are dropped.
 */
package com.intellij.writerside.llm

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.services.withNebula
import com.vladsch.flexmark.ast.HtmlInline
import com.vladsch.flexmark.util.ast.Node
import nebula.core.model.ModelIncludeTagElement
import nebula.util.toTextRange

private val INCLUDE_PROMPT_INTRO = "\n# Placeholders\n\n"

private val INCLUDE_PROMPT_ENDING =
    "The substitution content must be considered as a part of the end-resultant code and must be treated as if it physically exist within the original file.\n" +
        "However, always use placeholder keys in generated code instead of their substitution content.\n"

private val SNIPPET_DESCRIPTION = " is an unchangeable placeholder key for the next substitution text content:{snippet}\n\n"

private const val START_INCLUDE_TAG = "<include "

internal fun getIncludeInfoListForTopic(psiFile: PsiFile, adjustedSelectionRange: TextRange?): List<IncludeInfo> {

    // With no selection the whole file is searched, and the containment filter below passes every
    // tag because a null check gives null, which is not false.
    val range = adjustedSelectionRange ?: psiFile.textRange

    return psiFile.findXmlTagElementsRange(range)
        .filter { it.name == "include" }
        .filter { adjustedSelectionRange?.contains(it.textRange) != false }
        .mapNotNull { it.createIncludeInfo() }
}

private fun XmlTag.createIncludeInfo(): IncludeInfo? {
    val from = attributes.firstOrNull { it.name == "from" }?.value
    val origin = attributes.firstOrNull { it.name == "origin" }?.value
    val elementId = attributes.firstOrNull { it.name == "element-id" }?.value

    // origin is optional, but from and element-id are required, so a tag lacking either yields no
    // entry.
    if (from == null || elementId == null)
        return null

    return IncludeInfo(from, origin, elementId, textRange)
}

/**
 * Applies the same required-attribute rule as the XmlTag variant, but reads the model element's
 * properties and takes the range found in the Markdown source.
 */
private fun createIncludeInfo(
    includeElement: ModelIncludeTagElement,
    range: TextRange,
): IncludeInfo? {
    val from = includeElement.getProperty("from")
    val origin = includeElement.getProperty("origin")
    val elementId = includeElement.getProperty("element-id")

    if (from == null || elementId == null)
        return null

    return IncludeInfo(from, origin, elementId, range)
}

// Walks the following HtmlInline siblings until the matching closing include tag is found
private fun findRightSiblingClosingTag(htmlInline: HtmlInline): HtmlInline? =
    if (htmlInline.chars.equals("</include>"))
        /**
         * The match is exact, so a closing tag with extra spaces or other text is not recognised.
         */
        htmlInline
    else
        (htmlInline.getNextAny(HtmlInline::class.java) as? HtmlInline)?.let { findRightSiblingClosingTag(it) }

internal fun getIncludeInfoListForMarkdown(
    psiFile: PsiFile,
    adjustedSelectionRange: TextRange?,
): List<IncludeInfo> = psiFile.project.withNebula { wrap ->
    val problemSolution = wrap.solution
    // A file that belongs to no module yields an empty list.
    val markdownFileModule = problemSolution.getModuleForFile(psiFile.virtualFile)
        ?: return@withNebula emptyList()
    val module = markdownFileModule.name
    val transformedMarkdown = TransformedMarkdown.transformToTopicXml(
        psiFile,
        true,
        with(TransformedMarkdown) { markdownFileModule.idGenerator }
    )
    wrap.findArticle(module, psiFile.name)?.root?.let { root ->
        root.declaredDescendantElements
            .filterIsInstance<ModelIncludeTagElement>()
            .flatMap { includeElement ->
                val textRanges = includeElement.parent?.let {
                    // Include tags are HtmlInline children of the parent's Markdown node, so the
                    // parent rather than the include element is looked up in the position mapping.
                    transformedMarkdown.positionMapping.find(it)?.let { node ->
                        collectCorrespondingIncludesTextRangesFromNode(
                            adjustedSelectionRange,
                            node,
                            includeElement
                        )
                    } ?: emptyList()
                } ?: emptyList()
                // Each matching tag range becomes its own entry, so one model element can produce
                // several IncludeInfo values.
                textRanges.mapNotNull { createIncludeInfo(includeElement, it) }
            }
    } ?: emptyList()
}

/**
 * Builds strings such as element-id="a" and from="b.topic". Matching is a substring check on the
 * raw tag text, so attribute order does not matter, but the value must be in double quotes.
 */
private fun ModelIncludeTagElement.convertProperties() =
    listOf("element-id", "from").mapNotNull { property ->
        this.getProperty(property)?.let {
            "${property}=\"${it}\""
        }
    }

private fun collectCorrespondingIncludesTextRangesFromNode(
    adjustedSelectionRange: TextRange?,
    parentNode: Node,
    includeElement: ModelIncludeTagElement
): List<TextRange> {

    // Skips the whole node early when its source range does not overlap the selection.
    if (adjustedSelectionRange != null && !parentNode.sourceRange.toTextRange().intersects(adjustedSelectionRange)) {
        return emptyList()
    }

    val includeProperties = includeElement.convertProperties()
    
    val singleTagList = parentNode.children
        .asSequence()
        .filterIsInstance<HtmlInline>()
        .filter { it.isIncludeTag(includeProperties) && it.chars.endsWith("/>") }
        .map { TextRange(it.startOffset, it.endOffset) }
        .filter { adjustedSelectionRange?.contains(it) != false }

    // Each opening tag is paired with the next closing include tag, and the range runs from the
    // opening start to the closing end; openings with no closing tag are dropped.
    val openCloseTagsList = parentNode.children
        .asSequence()
        .filterIsInstance<HtmlInline>()
        .filter { it.isIncludeTag(includeProperties) && it.chars.endsWith(">") && !it.chars.endsWith("/>") }
        .mapNotNull { opening -> opening to (findRightSiblingClosingTag(opening) ?: return@mapNotNull null) }
        .map { TextRange(it.first.startOffset, it.second.endOffset) }
        .filter { adjustedSelectionRange?.contains(it) != false }

    // Self-closing ranges come before open/close ranges, so the result is not in document order.
    return buildList {
        addAll(singleTagList)
        addAll(openCloseTagsList)
    }
}

private fun HtmlInline.isIncludeTag(includeProperties: List<String>) =
    if (this.chars.startsWith(START_INCLUDE_TAG)) {
        // With no properties the list is empty, and all() returns true, so any include tag
        // matches.
        includeProperties.all { this.chars.contains(it) }
    } else {
        false
    }

fun PsiFile.findXmlTagElementsRange(range: TextRange): List<XmlTag> {
    // Tags that only partly overlap the range are returned here; containment is checked by the
    // caller.
    val parent = getParentOfLine(range) ?: return emptyList()
    return PsiTreeUtil.findChildrenOfAnyType(parent, false, XmlTag::class.java).filter { range.intersects(it.textRange) }
}

// Climbs up from the element at the range start until an ancestor covers the whole range
fun PsiFile.getParentOfLine(range: TextRange): PsiElement? {
    var parent = findElementAt(range.startOffset) ?: return null
    // Example: for range 10..30, if the leaf at 10 spans 10..15 and its parent spans 5..40, the
    // loop stops at the parent. It also stops at the topmost element when there is no parent.
    while (parent.textRange.startOffset > range.startOffset || parent.textRange.endOffset < range.endOffset)
        parent = parent.parent ?: break
    return parent
}
