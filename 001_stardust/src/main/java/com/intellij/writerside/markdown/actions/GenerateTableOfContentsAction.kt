/*
 * Takes the place of the Markdown plugin's "generate table of contents" action. A Writerside topic
 * gets its table of contents from the compiler, which builds it from the chapters, so in a topic
 * the action inserts the show-structure element that asks for it, at each caret on a line of its
 * own. In other Markdown files the plugin's own action, kept when this one is created, does the
 * work.
 */
package com.intellij.writerside.markdown.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.DumbAwareAction
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.markdown.isWritersideTopicFile

class GenerateTableOfContentsAction : DumbAwareAction() {

  /**
   * Read before the customizer puts this action in its place, so it is the Markdown plugin's
   * action; null when the plugin registers none.
   */
  private val markdownAction: AnAction? = ActionManager.getInstance().getAction(MARKDOWN_ACTION_ID)

  init {
    templatePresentation.text = markdownAction?.templatePresentation?.text
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(event: AnActionEvent) {
    val file = event.getData(CommonDataKeys.PSI_FILE) as? MarkdownFile
    val editor = event.getData(CommonDataKeys.EDITOR)
    if (file == null || editor == null) {
      event.presentation.isEnabledAndVisible = false
      return
    }
    if (!file.isWritersideTopicFile()) {
      markdownAction?.update(event) ?: run { event.presentation.isEnabledAndVisible = false }
      return
    }
    event.presentation.isVisible = true
    event.presentation.isEnabled = editor.document.isWritable
  }

  override fun actionPerformed(event: AnActionEvent) {
    val file = event.getData(CommonDataKeys.PSI_FILE) as? MarkdownFile ?: return
    val editor = event.getData(CommonDataKeys.EDITOR) ?: return
    if (!file.isWritersideTopicFile()) {
      markdownAction?.actionPerformed(event)
      return
    }
    val project = editor.project ?: return
    WriteCommandAction.runWriteCommandAction(project, templateText, null, { insertShowStructure(editor) }, file)
  }

  /**
   * A caret in the middle of a line puts the element on the next line; the caret ends after it.
   */
  private fun insertShowStructure(editor: Editor) {
    val document = editor.document
    editor.caretModel.runForEachCaret { caret ->
      val offset = caret.offset
      val lineStart = document.getLineStartOffset(document.getLineNumber(offset))
      val text = (if (offset > lineStart) "\n" else "") + SHOW_STRUCTURE + "\n"
      document.insertString(offset, text)
      caret.moveToOffset(offset + text.length)
    }
  }

  private companion object {
    const val MARKDOWN_ACTION_ID = "Markdown.GenerateTableOfContents"

    /** The chapters and their sub-chapters, the compiler's default depth. */
    const val SHOW_STRUCTURE = """<show-structure for="chapter" depth="2"/>"""
  }
}
