/*
 * Editor action that replaces a selected Markdown fragment with its XML conversion as one
 * undoable, named command. The nested Context records the project, document, range offsets and
 * text; update builds one just to decide enablement, and actionPerformed builds a fresh one before
 * editing. Context can also come from an explicit editor and PSI file, or from the innermost PSI
 * element around the caret that a predicate accepts. performReplaceAction then converts the
 * recorded text, normalizes line endings and writes the result over the recorded range.
 */
package stardust.actions.topics

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.getEndOffset
import com.intellij.refactoring.suggested.getStartOffset
import com.intellij.writerside.nebula.markdown.transformPieceOfMarkdownToMultiRootXml
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import stardust.util.StardustBundle

class ConvertMarkdownSelectionToXmlAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Returns quietly if the project, editor, selection or Markdown language is missing.
    val context = Context.fromEditorSelection(e) ?: return
    WriteCommandAction.writeCommandAction(context.project)
      .withGlobalUndo()
      .withName(StardustBundle.message("action.stardust.actions.topics.ConvertMarkdownToXmlAction.text"))
      .run<Throwable> { context.performReplaceAction() }
  }

  override fun update(e: AnActionEvent) {
    val ctx = Context.fromEditorSelection(e)
    // Only enablement follows the Context; visibility is left untouched.
    e.presentation.isEnabled = ctx != null
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // Runs on the UI thread because it reads the editor's selection model.
    return ActionUpdateThread.EDT
  }

  class Context private constructor(
    val project: Project,
    val selectionStart: Int,
    val selectionEnd: Int,
    val selectedText: String,
    val document: Document,
  ) {

    val Context?.isValid: Boolean get() = this != null

    /**
     * The regex tries CRLF before CR and LF, so each CRLF becomes one LF; then one trailing
     * newline is dropped, e.g. "<p>a</p>\r\n" becomes "<p>a</p>". Edits the document, so callers
     * must hold a write command.
     */
    fun performReplaceAction() {
      document.replaceString(
        selectionStart, selectionEnd, transformPieceOfMarkdownToMultiRootXml(selectedText)
          .replace("\r\n|\r|\n".toRegex(), "\n")
          .let { if(it.endsWith('\n')) it.substring(0, it.length - 1) else it }
      )
    }

    /**
     * Same conversion, but postProcess receives the normalized, trimmed text and its result is
     * what gets written.
     */
    fun performReplaceAction(postProcess: (String) -> String) {
      document.replaceString(
        selectionStart, selectionEnd,
        postProcess(
          transformPieceOfMarkdownToMultiRootXml(selectedText)
            .replace("\r\n|\r|\n".toRegex(), "\n")
            .let { if(it.endsWith('\n')) it.substring(0, it.length - 1) else it }
        )
      )
    }

    companion object {
      fun fromEditorSelection(e: AnActionEvent): Context? {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return null
        // Still finds the editor when focus has moved, e.g. to a menu.
        val editor = e.getData(CommonDataKeys.EDITOR_EVEN_IF_INACTIVE) ?: return null
        // Null when nothing is selected, which yields no Context.
        val selectedText = editor.selectionModel.selectedText ?: return null
        // Checks the data context's language rather than the PSI file's, unlike the overload that
        // takes a PsiFile.
        if (e.getData(CommonDataKeys.LANGUAGE) !is MarkdownLanguage) return null

        val selectionStart = editor.selectionModel.selectionStart
        val selectionEnd = editor.selectionModel.selectionEnd
        val document = editor.document

        return Context(
          project = project,
          selectionStart = selectionStart,
          selectionEnd = selectionEnd,
          selectedText = selectedText,
          document = document
        )
      }

      fun fromEditorSelection(project: Project, editor: Editor?, file: PsiFile?): Context? {
        if (editor == null || file == null) return null
        val selectedText = editor.selectionModel.selectedText ?: return null
        if ((file.language !is MarkdownLanguage)) return null

        val selectionStart = editor.selectionModel.selectionStart
        val selectionEnd = editor.selectionModel.selectionEnd
        val document = editor.document

        return Context(
          project = project,
          selectionStart = selectionStart,
          selectionEnd = selectionEnd,
          selectedText = selectedText,
          document = document
        )
      }

      fun fromPsiElementUnderCaret(project: Project, editor: Editor?, file: PsiFile?, elementSelector: (PsiElement) -> Boolean): Context? {
        if (editor == null || file == null) return null

        // Null when no leaf lies at the caret offset, e.g. at end of file.
        val element = file.findElementAt(editor.caretModel.offset) ?: return null
        // Takes the innermost element, leaf included, that elementSelector accepts; its full text
        // range becomes the replaced range, ignoring any editor selection.
        val parent = element.getParentsList()
          .firstOrNull(elementSelector) ?: return null
        val selectionStart = parent.getStartOffset()
        val selectionEnd = parent.getEndOffset()
        val selectedText = parent.text
        val document = editor.document

        return Context(
          project = project, selectionStart = selectionStart, selectionEnd = selectionEnd, selectedText = selectedText, document = document
        )
      }
    }


  }
}
