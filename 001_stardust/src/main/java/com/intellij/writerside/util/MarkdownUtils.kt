/*
 * Collects Writerside file-symbol references from the Markdown paragraph around an element and
 * narrows them to image references inside the element's own range. It can also resolve an image to
 * its first file. References come from the paragraph itself and from every link destination
 * beneath it, and a set removes duplicates. A separate helper finds the nearest sibling that is
 * neither whitespace nor inline math.
 */
package com.intellij.writerside.util

import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.findParentOfType
import com.intellij.psi.util.siblings
import com.intellij.writerside.navigation.media.WritersideImageSymbolReference
import com.intellij.writerside.navigation.model.WritersideFileSymbolReference
import org.intellij.plugins.markdown.lang.MarkdownElementTypes
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement
import org.intellij.plugins.markdown.lang.psi.MarkdownRecursiveElementVisitor
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import com.intellij.psi.PsiElement
import stardust.project.completion.markdown.type

fun MarkdownPsiElement.collectAllFileSymbolReferencesInParentParagraph(): Collection<WritersideFileSymbolReference> {
    // With strict = false the element itself counts when it is the paragraph; an element outside
    // any paragraph yields an empty list.
    val paragraph = findParentOfType<MarkdownParagraph>(strict = false) ?: return emptyList()
    val result = mutableSetOf<WritersideFileSymbolReference>()

    val paragraphReferences = PsiSymbolReferenceService.getService()
        .getReferences(paragraph).filterIsInstance<WritersideFileSymbolReference>()
    result.addAll(paragraphReferences)

    val visitor = object : MarkdownRecursiveElementVisitor() {
        val linkReferences = mutableSetOf<WritersideFileSymbolReference>()

        override fun visitLinkDestination(linkDestination: MarkdownLinkDestination) {
            // Calling super keeps the recursive walk going into this destination's children.
            super.visitLinkDestination(linkDestination)
            val references =
                PsiSymbolReferenceService.getService().getReferences(linkDestination)
                    .filterIsInstance<WritersideFileSymbolReference>()
            linkReferences.addAll(references)
        }
    }

    paragraph.accept(visitor)

    // Link references are merged only after the whole paragraph has been walked.
    result.addAll(visitor.linkReferences)
    return result
}

/**
 * Keeps only image references whose absoluteRange lies inside the receiver's textRange. For
 * example, with two images in one paragraph, each image gets back only its own reference.
 */
fun MarkdownPsiElement.collectAllImageSymbolReferencesInParentParagraph(): Collection<WritersideFileSymbolReference> =
    collectAllFileSymbolReferencesInParentParagraph().asSequence()
        .filterIsInstance<WritersideImageSymbolReference>().filter { textRange.contains(it.absoluteRange) }.toSet()

/**
 * Tries each image reference in turn and returns the first one that resolves to a file, or null.
 */
fun MarkdownImage.resolveToFirstPsiFile(): PsiFile? =
    collectAllImageSymbolReferencesInParentParagraph().firstNotNullOfOrNull { it.resolveToFirstPsiFile() }

/**
 * Passing false to siblings leaves out the receiver itself; the result is null when only
 * whitespace or inline math lies in the chosen direction.
 */
fun PsiElement.skipWhitespaceAndInlineMath(forward: Boolean = true): PsiElement? =
    siblings(forward, false).firstOrNull { !(it is PsiWhiteSpace || it.type() == MarkdownElementTypes.INLINE_MATH) }
