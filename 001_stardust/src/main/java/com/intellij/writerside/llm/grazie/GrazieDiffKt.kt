/*
 * Previews an AI edit before it is applied. The selected range in a copy of the editor's PSI file
 * is replaced and the inserted text is reformatted. The result opens in a diff editor tab against
 * the unchanged file, and the live document is not edited here. A separate helper normalizes a
 * model reply into a tagged block.
 */
@file:JvmName("GrazieDiffKt")

package com.intellij.writerside.llm.grazie

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.chains.SimpleDiffRequestChain
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.util.DiffUserDataKeysEx
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager

import org.apache.commons.text.StringEscapeUtils

import stardust.util.StardustBundle

fun showDiff(project: Project, editor: Editor, textToInsert: String, textRange: TextRange) {
  val contentFactory = DiffContentFactory.getInstance()
  // Without a PSI file for the editor's document, no diff is opened.
  val editorPsiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return
  val editorVirtualFile = editor.virtualFile
  val fileType = editorVirtualFile.fileType
  val leftOriginFile = contentFactory.create(project, editorVirtualFile)
  val updatedText = getUpdatedDocumentText(editorPsiFile, textRange, project, textToInsert)
  val rightUpdatedFile = contentFactory.create(project, updatedText, fileType)

  val diffRequest = GrazieDiffRequest(StardustBundle.message("intention.ai.diff.title", editorVirtualFile.name), leftOriginFile, rightUpdatedFile, null, null)
  val chain = SimpleDiffRequestChain(diffRequest)
  // The diff stays open even when both sides are equal, and it jumps straight to the first changed
  // line.
  chain.putUserData(DiffUserDataKeysEx.DIFF_NEW_TOOLBAR, true)
  chain.putUserData(DiffUserDataKeysEx.DISABLE_CONTENTS_EQUALS_NOTIFICATION, true)
  chain.putUserData(DiffUserDataKeysEx.SCROLL_TO_CHANGE, DiffUserDataKeysEx.ScrollToPolicy.FIRST_CHANGE)


  val diffFile = ChainDiffVirtualFile(chain, StardustBundle.message("intention.ai.diff.name"))
  val fileEditorManager = FileEditorManager.getInstance(project)
  fileEditorManager.openFile(diffFile, true)
}

/**
 * Returns the first opening-to-closing tag span wrapped in newlines. If either tag is missing, the
 * whole text is HTML-escaped and wrapped in the tags, e.g. "a<b" with tag "t" gives
 * "\n<t>\na&lt;b\n</t>\n". Surrounding double quotes are stripped first.
 */
fun String.extractTagFromResponse(tag: String): String {
  val copyOfThis = trim('"')
  val openingTag = "<$tag>"
  val closingTag = "</$tag>"
  val indexOpen = copyOfThis.indexOf(openingTag)
  // Searching from indexOpen makes the closing tag found come after the opening one. For example,
  // "</t><t>x</t>" gives "<t>x</t>".
  val indexClose = copyOfThis.indexOf(closingTag, indexOpen)

  return if (indexOpen >= 0 && indexClose >= 0) {
    // The end index lies past the closing tag, so the tag itself is kept in the result.
    val lastCharer = indexClose + closingTag.length
    "\n${copyOfThis.substring(indexOpen, lastCharer)}\n"
  }
  else {
    val message = StringEscapeUtils.escapeHtml4(copyOfThis)
    "\n$openingTag\n$message\n$closingTag\n"
  }
}

private fun getUpdatedDocumentText(editorPsiFile: PsiFile, textRange: TextRange, project: Project, textToInsert: String): String {
  // Edits go to the copy's document so the open editor stays untouched. The copy is expected to
  // have a document.
  val editorPsiFileCopy = editorPsiFile.copy() as PsiFile
  val copyDocument = editorPsiFileCopy.viewProvider.document
  val selectionRange = TextRange(textRange.startOffset, textRange.endOffset)

  updateSelectedText(selectionRange, project, copyDocument!!, textToInsert, editorPsiFileCopy)

  return copyDocument.text
}

private fun updateSelectedText(selectionRange: Segment, project: Project, documentToModify: Document, textToPaste: String, selectionFile: PsiFile) {
  // A range that ends past a non-empty document leaves the copy unchanged, so the diff then shows
  // no change.
  if (selectionRange.endOffset > documentToModify.textLength && documentToModify.textLength != 0) return

  WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
    documentToModify.replaceString(selectionRange.startOffset, selectionRange.endOffset, textToPaste)
    // The document is committed before reformatting so that the PSI reflects the replaced text.
    PsiDocumentManager.getInstance(project).commitDocument(documentToModify)

    // Only the inserted text is reformatted. For example, a start of 10 with 5 pasted characters
    // gives the range 10..15.
    val reformatRange = TextRange(selectionRange.startOffset, selectionRange.startOffset + textToPaste.length)
    CodeStyleManager.getInstance(project).reformatText(selectionFile, listOf(reformatRange))
  }
}
