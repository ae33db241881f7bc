/*
 * Intention that clears the text of a link at the caret, offered only when `getLinkElementAtCaret`
 * finds a non-empty XML `a` tag or a Markdown inline link with text that is not inside an image.
 * `invoke` repeats the same lookup and passes the result to `setEmptyAndCollapse`, so the two
 * checks always agree.
 */
package com.intellij.writerside.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.IncorrectOperationException
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownInlineLink
import stardust.util.StardustBundle

class CollapseLinkTextIntention() : IntentionAction {
    override fun getText(): String = StardustBundle.message("intention.collapse.link.text")
    override fun getFamilyName(): String = this.text

    /**
     * `true` makes `invoke` run inside a write action, which the PSI edits in
     * `setEmptyAndCollapse` require.
     */
    override fun startInWriteAction(): Boolean = true

    override fun isAvailable(project: Project, editor: Editor, psiFile: PsiFile): Boolean {
        val linkElementAtCaret = getLinkElementAtCaret(editor, psiFile)
        return linkElementAtCaret != null
    }

        @Throws(IncorrectOperationException::class)
    override fun invoke(project: Project, editor: Editor, psiFile: PsiFile) {
        val linkElementAtCaret = getLinkElementAtCaret(editor, psiFile)
        if (linkElementAtCaret != null) {
            setEmptyAndCollapse(linkElementAtCaret)
        }
    }

    private fun getLinkElementAtCaret(editor: Editor, psiFile: PsiFile): PsiElement? {
        val caretOffset = editor.caretModel.offset
        // May be null, for example at the very end of the file, and then both loops below end at
        // once.
        val psiElementAtCaret = psiFile.findElementAt(caretOffset)

        // Search up for [XmlTag]
        if (psiFile is XmlFile) {
            // Walks up to the nearest enclosing tag, stopping at the file.
            var current: PsiElement? = psiElementAtCaret
            var aTag: XmlTag? = null
            while (current != null) {
                if (current is XmlTag) {
                    aTag = current
                    break
                }
                if (current is PsiFile) {
                    break
                }
                current = current.parent
            }

            // Only the nearest tag is checked. With the caret in `<b>` inside `<a>x<b>y</b></a>`,
            // `<b>` is found and nothing is offered.
            if (aTag != null) {
                // available when at least one symbol exists inside
                if (aTag.name == "a" && !aTag.isEmpty) {
                    return aTag
                }
            }
        }

        if (psiFile is MarkdownFile) {
            var current: PsiElement? = psiElementAtCaret
            var linkElement: MarkdownInlineLink? = null
            // Finds the nearest enclosing inline link in the same way.
            while (current != null) {
                if (current is MarkdownInlineLink) {
                    linkElement = current
                    break
                }
                if (current is PsiFile) {
                    break
                }
                current = current.parent
            }

            if (linkElement != null) {
                // available when at least one symbol exists inside
                if (linkElement.parent is MarkdownImage) {
                    // Do not collapse text for images
                } else if (linkElement.linkText?.text != "[]") {
                    return linkElement
                }
            }
        }

        return null
    }
}
