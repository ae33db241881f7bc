/*
 * Decides whether typing '/' or '@' in a Writerside topic should open basic completion on its own.
 * checkAutoPopup first rejects other characters and any file that is not an XML file in
 * TopicLanguage or a Markdown topic file, and both rejections fall back to the default result. For
 * the rest it schedules a popup whose condition lambda walks up from the caret to the nearest
 * XmlAttributeValue. '/' fires only in a path attribute of a media tag, and '@' fires only in an
 * attribute named instance.
 */
package stardust.project.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlFile
import com.intellij.writerside.nebula.filetype.TopicLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.markdown.isWritersideTopicFile
import stardust.util.getParentTag

class XmlMediaPathAutoPopupHandler : TypedHandlerDelegate() {

    /**
     * Only these characters can trigger the popup; any other key goes straight to the default
     * handling.
     */
    private val charsToPopupAfter = listOf('/', '@')

    override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result {
        if (charTyped !in charsToPopupAfter)
            return super.checkAutoPopup(charTyped, project, editor, file)

        val compatibleFile = when (file) {
            is XmlFile -> file.language == TopicLanguage
            is MarkdownFile -> file.isWritersideTopicFile()
            else -> false
        }

        if (!compatibleFile)
            return super.checkAutoPopup(charTyped, project, editor, file)

        // The offset is read now, while the key is handled, and not inside the lambda that
        // AutoPopupController evaluates later.
        val offset = editor.caretModel.offset
        AutoPopupController.getInstance(project).scheduleAutoPopup(editor, CompletionType.BASIC) {
            // Closest XmlAttributeValue above the element at the caret, not crossing the file boundary
            val targetAttrValue = file.findElementAt(offset)?.let {
                // Starting from the parent means a caret on the file itself yields null, so the
                // condition returns false.
                var currentEl: PsiElement? = if (it is PsiFile) null else it.parent
                while (currentEl != null && currentEl !is PsiFile) {
                    if (currentEl is XmlAttributeValue) break
                    currentEl = currentEl.parent
                }
                currentEl
            } as? XmlAttributeValue ?: return@scheduleAutoPopup false

            // For example, typing '/' inside <img src="images"> finds tag img and attribute src
            // and opens the popup, while the same key in an href value does not.
            if (charTyped == '/') {
                val parentTag = targetAttrValue.getParentTag()?.name
                if (parentTag in MEDIA_TAGS) {
                    val attrName = (targetAttrValue.parent as? XmlAttribute)?.name
                    if (attrName in PATH_ATTRIBUTES)
                        return@scheduleAutoPopup true
                }
            }

            if (charTyped == '@') {
                val attr = targetAttrValue.parent as? XmlAttribute
                // Any tag qualifies for '@'; only the attribute name is checked, and a value
                // without an XmlAttribute parent gives false.
                return@scheduleAutoPopup attr?.name == "instance"
            }

            false
        }
        // STOP is returned whenever a popup was scheduled, whatever the lambda later decides.
        return Result.STOP
    }

    companion object {
        private val MEDIA_TAGS = setOf("img", "video", "icon")
        private val PATH_ATTRIBUTES = setOf("src", "dark-src", "preview-src", "preview-src")
    }
}
