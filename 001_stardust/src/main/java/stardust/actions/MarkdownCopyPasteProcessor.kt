/*
 * Offers to convert Markdown into XML when it is copied from a Markdown file and pasted into a
 * topic file. On copy, a single non-blank selection is stored as raw text under a private
 * DataFlavor. On paste, that text is read back from the clipboard. After the user confirms, the
 * pasted range is replaced by the converted XML inside one write command, and the new text is then
 * selected and reformatted. If the user declines, or the target is not a topic file, the plain
 * pasted text stays as it is.
 */
package stardust.actions

import com.intellij.codeInsight.actions.FileInEditorProcessor
import com.intellij.codeInsight.actions.ReformatCodeRunOptions
import com.intellij.codeInsight.actions.TextRangeType
import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import com.intellij.writerside.nebula.markdown.transformPieceOfMarkdownToMultiRootXml
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import stardust.util.PsiRefUtil
import stardust.util.StardustBundle

class MarkdownCopyPasteProcessor : CopyPastePostProcessor<TextBlockTransferableData>() {

  class CopiedMarkdown(val markdownText: String) : TextBlockTransferableData {
    override fun getFlavor(): DataFlavor = DATA_FLAVOR
    /**
     * No offsets travel with the text, so both offset hooks return index unchanged.
     */
    override fun getOffsetCount(): Int = 0
    override fun getOffsets(offsets: IntArray, index: Int): Int = index
    override fun setOffsets(offsets: IntArray, index: Int): Int = index

    companion object {
      val DATA_FLAVOR = DataFlavor(MarkdownCopyPasteProcessor::class.java, "class: MarkdownCopyPasteProcessor")
    }
  }

  override fun collectTransferableData(
    file: PsiFile,
    editor: Editor,
    startOffsets: IntArray,
    endOffsets: IntArray
  ): List<TextBlockTransferableData?> {
    // Copies with several carets produce no data, so only a single selection range is ever
    // converted.
    if (file is MarkdownFile && startOffsets.size == 1 && endOffsets.size == 1) {
      // The slice is taken from the PSI file text using the editor offsets.
      val text = TextRange(startOffsets[0], endOffsets[0]).substring(file.text)
      if (text.isBlank()) {
        return emptyList()
      }
      return listOf(CopiedMarkdown(text))
    }
    return emptyList()
  }

  override fun extractTransferableData(content: Transferable): List<TextBlockTransferableData?> {
    try {
      if (content.isDataFlavorSupported(CopiedMarkdown.DATA_FLAVOR)) {
        val data = content.getTransferData(CopiedMarkdown.DATA_FLAVOR)
        return listOf(data as TextBlockTransferableData)
      }
    }
    catch (t: Throwable) {
      // Control-flow exceptions such as cancellation are rethrown; any other failure is logged and
      // treated as if no Markdown had been copied.
      if (t is ControlFlowException) {
        throw t
      }
      Logger.getInstance(MarkdownCopyPasteProcessor::class.java).error(t)
    }
    return emptyList()
  }

  override fun processTransferableData(
    project: Project,
    editor: Editor,
    bounds: RangeMarker,
    caretOffset: Int,
    indented: Ref<in Boolean?>,
    values: List<TextBlockTransferableData>
  ) {
    val targetFile = topicFile(project, editor) ?: return
    // values may contain data from other processors, so only the first CopiedMarkdown is used.
    val data = values.filterIsInstance<CopiedMarkdown>().firstOrNull() ?: return
    val shouldConvert = MessageDialogBuilder.yesNo(
      StardustBundle.message("convert.from.markdown.to.xml.confirmation.title"),
      StardustBundle.message("convert.from.markdown.to.xml.confirmation.message")
    ).ask(project)
    if (!shouldConvert) return

    val replacement = transformPieceOfMarkdownToMultiRootXml(data.markdownText)
    // The start is captured before the replacement so the selection can cover the inserted XML;
    // for example, a start of 10 and a 25-character replacement select 10 to 35.
    val from = bounds.startOffset
    WriteCommandAction.runWriteCommandAction(project) {
      editor.document.replaceString(from, bounds.endOffset, replacement)
      editor.selectionModel.setSelection(from, from + replacement.length)
      // Reformatting uses SELECTED_TEXT, so only the converted block is reformatted and the rest
      // of the file is left as it was.
      FileInEditorProcessor(targetFile, editor, ReformatCodeRunOptions(TextRangeType.SELECTED_TEXT)).processCode()
    }
  }

  companion object {
    // Pasted markdown is only converted when the target editor holds a topic file
    private fun topicFile(project: Project, editor: Editor): XmlFile? {
      val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) as? XmlFile ?: return null
      // Files that are not XML are already rejected by the cast; XML files must also match
      // OUR_TOPIC_FILE.
      return file.takeIf { PsiRefUtil.OUR_TOPIC_FILE.accepts(it) }
    }
  }
}
