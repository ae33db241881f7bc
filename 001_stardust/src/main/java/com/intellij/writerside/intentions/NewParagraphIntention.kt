/*
 * Inserts an empty paragraph after the paragraph holding the caret, then moves the caret inside
 * the new paragraph. The intention is offered only in accepted files when getCurrentElement
 * resolves the caret to a P element. invoke resolves the same element and adds a freshly parsed
 * <p></p> tag after it under the same parent. It then finds the inserted tag as the next sibling
 * and positions the caret there.
 */
package com.intellij.writerside.intentions

import com.intellij.lang.xml.XMLLanguage
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import nebula.core.content.article.titles.getNextSiblingIgnoringWhitespaces
import stardust.project.dom.content.P
import stardust.util.PsiRefUtil
import stardust.util.StardustBundle

class NewParagraphIntention : DomBasedIntention() {

    /**
     * The intention runs inside a write action because invoke changes the PSI tree.
     */
    override fun startInWriteAction(): Boolean = true

    override fun getText(): String = StardustBundle.message("intention.start.new.paragraph")

    override fun getFamilyName(): String = StardustBundle.message("intention.start.new.paragraph")

    override fun isAvailable(project: Project, editor: Editor?, psiFile: PsiFile?): Boolean =
      PsiRefUtil.OUR_FILE.accepts(psiFile) && editor != null && getCurrentElement(editor, psiFile) is P

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
      if (editor == null || file == null) return
      val currentParagraph = getCurrentElement(editor, file)?.xmlTag ?: return
      val parent = currentParagraph.parent ?: return
      val newParagraph = compileNewParagraph(project) ?: return
      parent.addAfter(newParagraph, currentParagraph)
      // The inserted tag is found again as the first non-whitespace sibling after the current
      // paragraph; if none is found, the caret is not moved.
      val newParagraphInTopic = currentParagraph.getNextSiblingIgnoringWhitespaces() ?: return
      // place the caret right after the opening "<p>" of the inserted paragraph
      editor.caretModel.moveToOffset(newParagraphInTopic.textOffset + 3)
    }

  private fun compileNewParagraph(project: Project): PsiElement? {
    // The fixed markup is parsed into a throwaway XML file with an empty name, and the first
    // XmlTag in it is returned; null is returned if no tag was produced.
    val topicRootFromFileText = PsiFileFactory.getInstance(project).createFileFromText("", XMLLanguage.INSTANCE, NEW_PARAGRAPH_CONTENT)
    return PsiTreeUtil.findChildOfType(topicRootFromFileText, XmlTag::class.java)
  }

  companion object {
    private const val NEW_PARAGRAPH_CONTENT = "<p></p>"
  }
}
