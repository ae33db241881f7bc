/*
 * Opens basic completion automatically when a slash is typed inside an attribute value of an img,
 * video or icon tag in a topic language XML file.
 */
package stardust.project.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.filetype.TopicLanguage

/**
 * Schedules an auto-popup for typing a slash inside an attribute value of the following tags:
 * ```
 * <img src="REF" />
 * <video src="REF" />
 * <icon src="REF">
 * ```
 */
class XmlLinkTypedHandler : TypedHandlerDelegate() {

  override fun checkAutoPopup(
    charTyped: Char,
    project: Project,
    editor: Editor,
    file: PsiFile
  ): Result {
    if (charTyped == '/' && (file as? XmlFile)?.language == TopicLanguage) {
      val offset = editor.caretModel.offset
      // Runs later against the file, using the caret offset captured when the key was typed;
      // offset minus one is where the slash sits.
      val checker: (PsiFile) -> Boolean = l@{ inputFile ->
        val element = inputFile.findElementAt(offset - 1)
        val attributeValue = element?.let { xml ->
          PsiTreeUtil.getParentOfType(xml, XmlAttributeValue::class.java, true)
        }
        if (attributeValue != null) {
          // The attribute value's parent is the attribute, and its parent is the tag.
          val xmlTag = attributeValue.parent?.parent as? XmlTag
          val xmlName = xmlTag?.name
          // Only the tag name is checked, so a slash in any attribute of these tags triggers the
          // popup.
          return@l xmlName in AUTO_POPUP_TAGS
        }
        return@l false
      }
      AutoPopupController.getInstance(project)
        .scheduleAutoPopup(editor, CompletionType.BASIC, checker)
      // STOP keeps later delegates from handling the auto-popup for this keystroke.
      return Result.STOP
    } else {
      // Other characters and non-topic files fall back to the default behaviour.
      return super.checkAutoPopup(charTyped, project, editor, file)
    }
  }

  companion object {
    private val AUTO_POPUP_TAGS = setOf("img", "video", "icon")
  }
}
