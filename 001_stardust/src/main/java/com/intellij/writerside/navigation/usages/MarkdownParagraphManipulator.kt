/*
 * Rewrites part of a Markdown paragraph's text. It splices new content into a range of the text,
 * reparses the result as Markdown, and puts the new paragraph in place of the old one.
 */
package com.intellij.writerside.navigation.usages

import com.intellij.openapi.util.TextRange
import com.intellij.psi.AbstractElementManipulator
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElementFactory
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph

class MarkdownParagraphManipulator : AbstractElementManipulator<MarkdownParagraph>() {
    override fun handleContentChange(element: MarkdownParagraph, range: TextRange, newContent: String?): MarkdownParagraph {
        // Null content leaves the element as it is.
        newContent ?: return element
        val oldText = element.text
        // The range is relative to the paragraph's own text. For example, "see a.md" with range
        // 4..8 and content "b.md" gives "see b.md".
        val modifiedText = oldText.substring(0, range.startOffset) + newContent + oldText.substring(range.endOffset)
        val dummyFile = MarkdownPsiElementFactory.createFile(element.project, modifiedText)
        // If the reparsed text has no paragraph, the original element is returned unchanged.
        val replacement = dummyFile.findChildByClass(MarkdownParagraph::class.java) ?: return element
        return element.replace(replacement) as? MarkdownParagraph ?: element
    }
}
