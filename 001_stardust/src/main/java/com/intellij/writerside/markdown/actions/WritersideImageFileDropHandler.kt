/*
 * Turns image files dropped onto a Writerside topic editor into image references inserted at every
 * caret. The suspend entry point first checks the editor under a read action. It then builds a
 * DropFileContext from the PSI file and its help article. On the EDT it classifies each dropped
 * image, copies foreign ones through a dialog, and joins the resulting references into one string.
 * That string is inserted in a write action inside a command, and read-only failures are reported
 * to the user instead of thrown. Returning false leaves the drop to other handlers.
 */
package com.intellij.writerside.markdown.actions

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.executeCommand
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FileDropEvent
import com.intellij.openapi.editor.FileDropHandler
import com.intellij.openapi.editor.ReadOnlyFragmentModificationException
import com.intellij.openapi.editor.ReadOnlyModificationException
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.refactoring.RefactoringBundle
import com.intellij.writerside.markdown.actions.ui.copyFileToDesignatedFolderWithDialog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.intellij.images.fileTypes.ImageFileTypeManager
import org.intellij.images.fileTypes.impl.SvgFileType
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.util.MediaFileOrigin
import stardust.util.StardustBundle
import stardust.util.isOurFile

/**
 * Handles dropping images into Writerside content.
 */
class WritersideImageFileDropHandler : FileDropHandler {
  override suspend fun handleDrop(e: FileDropEvent): Boolean {
    val editor = e.editor ?: return false
    // canHandle reads PSI, so it must run inside a read action; a false result declines the event.
    if (!readAction { canHandle(e.project, editor) }) return false
    return handleDrop(e.project, e.files, editor)
  }

  private fun canHandle(project: Project, editor: Editor): Boolean {
    if (editor.isDisposed || !editor.document.isWritable) return false

    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document)
    return psiFile != null && psiFile.isOurFile()
  }

  private suspend fun handleDrop(project: Project, files: Collection<File>, editor: Editor): Boolean {
    // Checked again because the editor may have been disposed or made read-only across the
    // suspension since the caller's read action.
    if (editor.isDisposed || !editor.document.isWritable) return false
    val context = createDropFileContext(project, editor) ?: return false
    // Copying can show a dialog, so this step runs on the EDT; if no file qualifies, content is
    // empty and an empty string is still inserted.
    val content = withContext(Dispatchers.EDT) {
      copyFilesAndCreateReferences(context, files)
    }
    val document = editor.document
    // The result is true only when the insertion finished without a read-only exception.
    return writeAction {
      handleReadOnlyModificationException(project, document) {
        executeCommand(project, StardustBundle.message("writerside.command.drop.image.files")) {
          // Insert the generated markdown/XML image links at all current carets.
          editor.caretModel.runForEachCaret(block = InsertContentAtCaret(document, content))
        }
      }
    }
  }

  private suspend fun createDropFileContext(project: Project, editor: Editor): DropFileContext? = readAction {
    val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return@readAction null
    if (!psiFile.isOurFile()) return@readAction null
    // Markdown links are produced when the view provider includes the Markdown language; otherwise
    // the XML img form is used.
    val useMarkdownFormat = psiFile.viewProvider.hasLanguage(MarkdownLanguage.INSTANCE)
    val topicVirtualFile = psiFile.originalFile.virtualFile ?: return@readAction null
    val topicsDirectory = topicVirtualFile.parent ?: return@readAction null
    // A topic with no help article or module yields null, and the drop is declined.
    val article = HelpSolution.getInstance(project).findArticle(topicVirtualFile)
                  ?: return@readAction null
    val module = article.helpModule ?: return@readAction null

    DropFileContext(project, module, topicsDirectory, topicVirtualFile, useMarkdownFormat)
  }

  private fun copyFilesAndCreateReferences(context: DropFileContext, files: Collection<File>): String {
    val fileTypeRegistry = FileTypeRegistry.getInstance()
    val imageFileType = ImageFileTypeManager.getInstance().imageFileType
    val (project, module, topicsDirectory, topicVirtualFile, useMarkdownFormat) = context
    val classifier = MediaFileOrigin.Classifier(module, topicsDirectory, false, true)
    val supportedImageTypes = setOf(imageFileType, SvgFileType.INSTANCE)
    val references = mutableListOf<Pair<String, String>>()
    for (file in files) {
      // Only extensions mapped to the image file type or SVG pass, so "notes.txt" is skipped
      // silently while "logo.svg" goes on.
      if (fileTypeRegistry.getFileTypeByExtension(file.extension) !in supportedImageTypes) continue
      // The true argument refreshes the VFS so files that are new on disk can still be found;
      // paths that cannot be resolved are skipped.
      val originVirtualFile = VfsUtil.findFile(file.toPath(), true) ?: continue
      val origin = classifier.classify(originVirtualFile) ?: continue
      if (origin is MediaFileOrigin.Foreign) {
        // Files from outside the module are copied into the designated folder first.
        val copiedFile = copyFileToDesignatedFolderWithDialog(project, topicVirtualFile, origin.absolutePath)
        if (copiedFile != null) {
          // The copy is classified again so the reference points to its new location; a null copy
          // from the dialog adds no reference.
          val updatedOrigin = MediaFileOrigin.Classifier(module, topicsDirectory, false, true)
                                .classify(copiedFile) ?: continue
          references.add(file.name to updatedOrigin.referenceText)
        }
        continue
      }
      references.add(file.name to origin.referenceText)
    }
    // Two Markdown references give "![a.png](img/a.png)\n\n![b.png](img/b.png)\n", because each
    // link carries its own newline; XML links are separated by single newlines.
    return references.joinToString("\n") { (fileName, reference) ->
      if (useMarkdownFormat) createMarkdownImageLink(fileName, reference)
      else createXmlImageLink(fileName, reference)
    }
  }

  private fun createMarkdownImageLink(name: String, path: String): String {
    return "![$name]($path)\n"
  }

  private fun createXmlImageLink(name: String, path: String): String {
    return "<img src=\"$path\" alt=\"$name\"/>"
  }

  /**
   * Turns the two read-only exceptions into false after informing the user, so callers get a plain
   * success flag; other exceptions propagate.
   */
  private fun handleReadOnlyModificationException(project: Project, document: Document, block: () -> Unit): Boolean {
    try {
      block()
      return true
    }
    catch (exception: ReadOnlyModificationException) {
      Messages.showErrorDialog(project, exception.localizedMessage, RefactoringBundle.message("error.title"))
      return false
    }
    catch (exception: ReadOnlyFragmentModificationException) {
      // A guarded-fragment violation goes to the document's registered read-only fragment handler
      // rather than to a generic dialog.
      EditorActionManager.getInstance().getReadonlyFragmentModificationHandler(document).handle(exception)
      return false
    }
  }

  /**
   * Adapts the platform call to take the block as a named argument; carets are processed in
   * forward order by default.
   */
  private fun CaretModel.runForEachCaret(reverseOrder: Boolean = false, block: (Caret) -> Unit) {
    runForEachCaret({ block(it) }, reverseOrder)
  }

  /**
   * Collected under the read action so the EDT copying step needs no further PSI access.
   */
  private data class DropFileContext(
    val project: Project,
    val module: HelpModule,
    val topicsDirectory: VirtualFile?,
    val topicVirtualFile: VirtualFile,
    val useMarkdownFormat: Boolean,
  )
}
