/*
 * Opens the completion popup when a comma or space is typed in one of the plugin's files, so the
 * next value can be picked without calling completion by hand. The popup only appears when the
 * caret sits inside an XML attribute value.
 */
package stardust.project.completion.format

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import stardust.util.PsiRefUtil

class FormatStyleAutoPopup : TypedHandlerDelegate() {
    private val charsToPopupAfter = listOf(',', ' ')

    /**
     * STOP is returned once the popup is scheduled. Other characters or files get CONTINUE.
     */
    override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, psiFile: PsiFile) =
            if (PsiRefUtil.OUR_FILE.accepts(psiFile) && charsToPopupAfter.contains(charTyped)) {
                AutoPopupController.getInstance(project)
                        .autoPopupMemberLookup(editor) {
                            // The check runs against the caret offset when the popup fires. A
                            // missing element counts as false.
                            psiFile.findElementAt(editor.caretModel.offset)?.run {
                                PsiTreeUtil.getParentOfType(this, XmlAttributeValue::class.java) != null
                            } ?: false
                        }

                Result.STOP
            } else Result.CONTINUE
}
