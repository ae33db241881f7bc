/*
 * Offers a quick fix that shows a popup of suggested values in the open editor and, when one is
 * picked, writes it into a named attribute of the problem's XML tag. applyFix only opens the
 * popup. The attribute changes later, in the lookup listener, inside a write action.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.util.asSafely

import nebula.util.readActionIfNeeded

class ChangeAttributeWithSuggestedVariantsQuickFix(
    private val attributeName: String,
    private val suggestedVariants: Set<String>,
    @IntentionName private val quickFixName: String
) : LocalQuickFix {

  /**
   * The family name is the same as the display name, so fixes built with different names are not
   * merged into one family.
   */
  override fun getFamilyName(): String = name

  override fun getName(): String = quickFixName

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val tag = descriptor.psiElement as? XmlTag ?: return

    // The editor is the file's selected text editor. If the file has no virtual file, or its
    // selected editor is not a text editor, the fix does nothing.
    val editor = readActionIfNeeded {
      val virtualFile = tag.containingFile?.virtualFile ?: return@readActionIfNeeded null

      FileEditorManager.getInstance(project).getSelectedEditor(virtualFile).asSafely<TextEditor>()?.editor
    } ?: return

    val lookupElements = suggestedVariants.map { CustomLookupElement(it) }.toTypedArray()
    val lookup = LookupManager.getInstance(project).showLookup(editor, *lookupElements) ?: return;

    lookup.addLookupListener(object : LookupListener {
      override fun itemSelected(event: LookupEvent) {
        val lookupElement = event.item;

        WriteCommandAction.runWriteCommandAction(project) {
          if (lookupElement is CustomLookupElement) {
            tag.setAttribute(attributeName, lookupElement.value)
          }
        }
      }
    })
  }

  companion object {
    /**
     * Shows its value as the item text while its lookup string is empty. The listener recognises
     * it by its type to read the chosen value.
     */
    private class CustomLookupElement(val value: String) : LookupElement() {
      override fun getLookupString() = ""

      override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)
        presentation.itemText = value
      }
    }
  }
}
