/*
 * Shows a chooser popup of suggested replacements for a range of the host editor's document, and
 * applies the chosen one as a named write command that also reformats the inserted text. If any
 * suggestion contains both angle brackets or spans several lines, every suggestion is drawn
 * through a read-only viewer editor colored with the host file's type; otherwise a padded plain
 * renderer is used. Moving the selection highlights the suggestion's target range in the host
 * editor. Closing the popup removes that highlight and releases the viewer editors made for this
 * popup.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.grazie.pro.ui.PaddedListCellRenderer
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.impl.ContextMenuPopupHandler
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.testFramework.LightVirtualFile
import javax.swing.ListCellRenderer
import javax.swing.ListSelectionModel
import javax.swing.ScrollPaneConstants
import stardust.util.StardustBundle.message

fun showListItemsPopup(
  project: Project,
  editor: Editor,
  file: PsiFile,
  suggestions: List<ListItem>,
) {
  val fileType = editor.virtualFile.fileType
  val editorFactory = EditorFactory.getInstance()

  // The viewer editors are created inside createListCellRenderer but not returned, so the editor
  // set before that call is compared with the set after it to find them; onClosed releases exactly
  // this list.
  val editorsBefore = editorFactory.allEditors.toSet()
  val itemListCellRenderer = createListCellRenderer(suggestions, editorFactory, project, fileType)
  val viewerEditors = editorFactory.allEditors.filter { it !in editorsBefore }

  // Holds at most one highlighter and is shared by the selection callback and onClosed, so each
  // new selection disposes the previous highlight first.
  val editorRangeHighlighter = Ref<RangeHighlighter?>()
  JBPopupFactory.getInstance().createPopupChooserBuilder(suggestions)
    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    .setRenderer(itemListCellRenderer)
    .setItemChosenCallback { item: ListItem ->
      val command = message("intention.ai.rephrase.command.name")
      val runnable = Runnable {
        // The replacement can change the range's length: range 10..20 replaced by 15 characters
        // leaves the new text at 10..25, which is why the reformat below ends at startOffset plus
        // replacement length, not at the old endOffset.
        editor.getDocument().replaceString(item.fileRange.startOffset, item.fileRange.endOffset, item.replacement)
        CodeStyleManager.getInstance(project).reformatText(file,
          item.fileRange.startOffset,
          item.fileRange.startOffset + item.replacement.length)
      }
      // Document edits need write access, and running them as a named command gives the change a
      // label in undo history.
      WriteCommandAction.runWriteCommandAction(project, command, null, runnable, file)
    }
    .setNamerForFiltering { item -> item.replacement }
    .setItemSelectedCallback { item ->
      dropHighlighter(editorRangeHighlighter)
      if (item != null) {
        // Marks exactly the suggestion's file range with the search-result colors.
        editorRangeHighlighter.set(editor.getMarkupModel().addRangeHighlighter(
          EditorColors.SEARCH_RESULT_ATTRIBUTES,
          item.fileRange.startOffset, item.fileRange.endOffset,
          6001,
          HighlighterTargetArea.EXACT_RANGE))
      }
    }
    .addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) {
        dropHighlighter(editorRangeHighlighter)
        // Editors that are already disposed are skipped so none is released twice.
        viewerEditors.forEach { if (!it.isDisposed) editorFactory.releaseEditor(it) }
      }
    })
    .createPopup()
    .showInBestPositionFor(editor)
}

private fun createListCellRenderer(
  suggestions: List<ListItem>,
  editorFactory: EditorFactory,
  project: Project,
  fileType: FileType,
): ListCellRenderer<in ListItem> {
  // The choice is made once for the whole list: one qualifying item gives every item a viewer
  // panel, keyed by its list index.
  val renderer = if (suggestions.any { shouldBeShowInEditor(it.toString()) }) {
    val listItemPanels = suggestions.mapIndexed { index, listItem ->
      val tempFile = createCodeViewerFile(listItem.toString().trim())
      val document = FileDocumentManager.getInstance().getDocument(tempFile)
      // If no document is found for the temporary file, the panel is built with a null editor.
      val editor = if (document != null) createEditorViewer(editorFactory, document, project, tempFile, fileType) else null
      ListItemPanelWithEditor(index, editor)
    }
    ItemListCellRenderer(listItemPanels)
  }
  else {
    PaddedListCellRenderer<ListItem>()
  }
  return renderer
}

// Markup or multi-line text is rendered in an embedded editor viewer
private fun shouldBeShowInEditor(s: String): Boolean {
  return (s.contains("<") && s.contains(">")) || s.lines().size > 1
}

private fun createCodeViewerFile(content: String): LightVirtualFile {
  // Every viewer file gets the same name and the plain-text language; its coloring comes from the
  // highlighter set in createEditorViewer.
  return LightVirtualFile("tempAi", PlainTextLanguage.INSTANCE, content)
}

private fun createEditorViewer(
  editorFactory: EditorFactory,
  document: Document,
  project: Project,
  tempFile: LightVirtualFile,
  fileType: FileType,
): EditorEx {
  // The cast to EditorEx gives access to setFile, the highlighter, the popup handler and the
  // scroll pane used below.
  val editorEx = editorFactory.createViewer(document, project) as EditorEx
  editorEx.setFile(tempFile)
  val highlighter = EditorHighlighterFactory.getInstance()
    .createEditorHighlighter(project, fileType)
  // Colors the snippet with the host file's type, so markup looks as it would in the original
  // file.
  editorEx.highlighter = highlighter

  val markupModel = editorEx.markupModel
  markupModel.isErrorStripeVisible = false
  // An empty action group leaves the viewer's right-click menu without actions.
  editorEx.installPopupHandler(object : ContextMenuPopupHandler() {
    override fun getActionGroup(event: EditorMouseEvent): ActionGroup {
      return DefaultActionGroup()
    }
  })

  // Removes gutter, margins, extra lines and scrolling so the viewer is sized to its text inside a
  // list cell.
  fun hideActions(editorEx: EditorEx) {
    val settings = editorEx.getSettings()
    settings.setDndEnabled(false)
    settings.setLineNumbersShown(false)
    settings.setAdditionalLinesCount(0)
    settings.setLineMarkerAreaShown(false)
    settings.setFoldingOutlineShown(false)
    settings.setRightMarginShown(false)
    settings.setShowIntentionBulb(false)
    settings.setUseSoftWraps(true)
    settings.setPaintSoftWraps(false)
    settings.setRefrainFromScrolling(true)
    settings.setAdditionalPageAtBottom(false)
    settings.setCaretRowShown(false)

    // The caret row is shown only while the viewer has focus; losing focus also clears every
    // highlighter in the viewer.
    editorEx.addFocusListener(object : FocusChangeListener {
      override fun focusGained(focusEditor: Editor) {
        editorEx.getSettings().setCaretRowShown(true)
      }

      override fun focusLost(focusEditor: Editor) {
        editorEx.getSettings().setCaretRowShown(false)
        editorEx.getMarkupModel().removeAllHighlighters()
      }
    })

    // With both scrollbars disabled, text beyond the viewer's bounds is not reachable by
    // scrolling.
    val scrollPane = editorEx.getScrollPane()
    scrollPane.verticalScrollBarPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
    scrollPane.horizontalScrollBarPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
  }

  hideActions(editorEx)
  return editorEx
}

/**
 * Disposes the stored highlighter if there is one and empties the Ref, so calling it again does
 * nothing.
 */
private fun dropHighlighter(highlighter: Ref<RangeHighlighter?>) {
  val rh = highlighter.get()
  rh?.dispose()
  highlighter.set(null)
}
