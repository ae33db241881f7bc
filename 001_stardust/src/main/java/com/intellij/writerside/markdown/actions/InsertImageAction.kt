/*
 * Inserts image markup at every caret of a Markdown editor and picks one of two flows. update and
 * actionPerformed both route through computeMode. In a Writerside topic the picked file is
 * resolved against the topic's module and classified by origin. A foreign file is first copied
 * into a designated folder and classified again, and the classifier's reference text is what gets
 * inserted. Other Markdown files use the Markdown plugin's dialog and insert the path as typed.
 * Both flows insert inside one write command and turn read-only failures into UI feedback instead
 * of exceptions.
 */
package com.intellij.writerside.markdown.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ReadOnlyFragmentModificationException
import com.intellij.openapi.editor.ReadOnlyModificationException
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiFile
import com.intellij.refactoring.RefactoringBundle
import com.intellij.writerside.markdown.actions.ui.WritersideConfigureImageDialog
import com.intellij.writerside.markdown.actions.ui.copyFileToDesignatedFolderWithDialog
import org.intellij.plugins.markdown.images.MarkdownImagesBundle
import org.intellij.plugins.markdown.images.editor.ConfigureImageDialog
import org.intellij.plugins.markdown.images.editor.MarkdownImageData
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.ui.actions.MarkdownActionPlaces
import stardust.markdown.isWritersideTopicFile
import stardust.project.HelpSolution
import stardust.util.MediaFileOrigin
import stardust.util.StardustBundle
import stardust.util.configureMediaFileOriginClassifierByExample
import stardust.util.findPossiblyForeignMediaFile

/**
 * Inserts an image into a Markdown file.
 *
 * For Writerside topic files this action shows our own image dialog and
 * copies images from outside the module into a designated folder;
 * for other Markdown files it delegates to the Markdown plugin's dialog.
 */
class InsertImageAction : DumbAwareAction(
    StardustBundle.messagePointer("action.stardust.actions.markdown.InsertImageAction.insert.popup.text"),
    AllIcons.General.LayoutPreviewOnly,
) {
    /**
     * Places where the menu label is swapped for the Markdown plugin's label: the generic "popup"
     * place and the Markdown insert popup.
     */
    companion object {
        private val ACTION_PLACES = listOf(
            "popup",
            MarkdownActionPlaces.INSERT_POPUP,
        )
    }

    init {
        for (place in ACTION_PLACES) {
            // In these places the item shows the Markdown bundle's insert-image text; elsewhere it
            // keeps the StardustBundle text given to the constructor.
            addTextOverride(place) {
                MarkdownImagesBundle.message("action.org.intellij.plugins.markdown.ui.actions.styling.InsertImageAction.insert.popup.text")
            }
        }
    }

    /**
     * One routing result shared by update and actionPerformed, so the menu state and the flow that
     * runs follow the same rule.
     */
    private enum class Mode {
        WRITERSIDE,
        MARKDOWN,
        DISABLED,
    }

    /**
     * A non-Markdown file gives DISABLED even with an editor, and so does a Markdown file with no
     * editor. A Markdown file with an editor gives WRITERSIDE only when it is a Writerside topic,
     * otherwise MARKDOWN.
     */
    private fun computeMode(editor: Editor?, file: PsiFile?): Mode {
        val markdownFile = file as? MarkdownFile ?: return Mode.DISABLED
        editor ?: return Mode.DISABLED
        return if (markdownFile.isWritersideTopicFile()) Mode.WRITERSIDE else Mode.MARKDOWN
    }

    override fun update(event: AnActionEvent) {
        val editor = event.getData(CommonDataKeys.EDITOR)
        val file = event.getData(CommonDataKeys.PSI_FILE)
        val menuVisibilityMode = computeMode(editor, file)

        when (menuVisibilityMode) {
            Mode.DISABLED -> {
                event.presentation.isEnabledAndVisible = false
            }

            else -> {
                // Shown only when the editor has a project, which both flows need; a shown item is
                // greyed out while the document cannot be written.
                event.presentation.isVisible = editor != null && editor.project != null
                event.presentation.isEnabled = editor?.document?.isWritable ?: false
            }
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        // BGT makes the platform call update on a background thread, so computeMode and the
        // topic-file check run there rather than on the UI thread.
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(event: AnActionEvent) {
        // A missing editor, file or project ends the action silently.
        val editor = event.getData(CommonDataKeys.EDITOR) ?: return
        val file = event.getData(CommonDataKeys.PSI_FILE) ?: return
        val project = editor.project ?: return

        val menuVisibilityMode = computeMode(editor, file)

        when (menuVisibilityMode) {
            Mode.DISABLED -> {
                return
            }

            Mode.WRITERSIDE -> {
                runWritersideAction(
                    editor,
                    file,
                    project,
                )
            }

            Mode.MARKDOWN -> {
                runMarkdownAction(
                    editor,
                    project,
                )
            }
        }
    }

    private fun runWritersideAction(
        editor: Editor,
        file: PsiFile,
        project: Project,
    ) {
        // Without a module for the topic no dialog opens; the module scopes both the dialog and
        // the media lookup.
        val module = HelpSolution.getInstance(project).getModuleForFile(file) ?: return
        WritersideConfigureImageDialog(
            project,
            module,
            file.virtualFile,
            MarkdownImagesBundle.message("markdown.insert.image.dialog.title"),
        ).show { imageData ->
            val rootPath =
                HelpSolution.getInstance(project).getModuleForFile(file) ?: return@show
            // Inside the callback the module is looked up again and the typed path is resolved to
            // a file, with the topic file as context; if either lookup fails, nothing is inserted
            // and no message is shown.
            val imageFile = rootPath.findPossiblyForeignMediaFile(
                containingFile = file.virtualFile,
                path = imageData.path,
            ) ?: return@show
            // Parent folder of the file open in the editor, or null; the classifier gets it along
            // with the module and the typed path.
            val topicParentPath = editor.virtualFile?.parent

            // Ensure that the picked image-to-be-inserted lies in the correct folder before insertion
            val classifier = rootPath.configureMediaFileOriginClassifierByExample(topicParentPath, imageData.path)

            // A null classification drops the insertion. A Foreign origin is copied first, and any
            // other origin is inserted right away with its own reference text.
            when (val classifierResult = classifier.classify(imageFile)) {
                null -> return@show
                is MediaFileOrigin.Foreign -> {
                    val copiedImageFile = copyFileToDesignatedFolderWithDialog(
                        project = project,
                        topic = file.virtualFile,
                        proposedFilePath = classifierResult.absolutePath
                    )
                    // A null copy result leaves resolvedImageData null, so nothing is inserted.
                    // Otherwise the copy is classified again so the reference points at its new
                    // place, and imageData.copy swaps only the first property for that reference
                    // text.
                    val resolvedImageData = copiedImageFile?.let {
                        // Classify again
                        val updatedClassifier = rootPath.configureMediaFileOriginClassifierByExample(topicParentPath, imageData.path)
                        val updatedClassifierResult = updatedClassifier.classify(it)
                        updatedClassifierResult?.let { localResult ->
                            Pair(imageData.copy(localResult.referenceText), localResult)
                        }
                    }

                    if (resolvedImageData != null) {
                        completeWritersideAction(editor, project, resolvedImageData.first, resolvedImageData.second)
                    }
                }
                else -> completeWritersideAction(editor, project, imageData, classifierResult)
            }
        }
    }

    /**
     * Inserts the same text at every caret, then moves each caret relative to where its own
     * insertion started.
     */
    private fun completeWritersideAction(
        editor: Editor,
        project: Project,
        imageData: MarkdownImageData,
        classifierResult: MediaFileOrigin,
    ) {
        val document = editor.document
        // The path in the markup is the classifier's referenceText, not the path typed into the
        // dialog.
        val result = buildWritersideImageText(imageData, classifierResult.referenceText)
        // With an empty description the caret stops 2 characters into the inserted text, e.g. a
        // 20-character result at offset 100 leaves it at 102. Otherwise it goes to 120, the end.
        val offset = if (imageData.description.isEmpty()) 2 else result.length

        try {
            // One write command wraps every caret's insertion, so undo reverts them as a single
            // step named with the action's text.
            WriteCommandAction.runWriteCommandAction(project, templateText, null, {
                editor.caretModel.runForEachCaret { caret ->
                    val caretOffset = caret.offset
                    document.insertString(caretOffset, result)
                    caret.moveToOffset(caretOffset + offset)
                }
            })
        } catch (exception: ReadOnlyModificationException) {
            // A read-only document shows an error dialog; a guarded read-only fragment goes to the
            // editor's fragment handler instead.
            Messages.showErrorDialog(project, exception.localizedMessage, RefactoringBundle.message("error.title"))
        } catch (exception: ReadOnlyFragmentModificationException) {
            EditorActionManager.getInstance().getReadonlyFragmentModificationHandler(document).handle(exception)
        }
    }

    private fun runMarkdownAction(
        editor: Editor,
        project: Project
    ) {
        // In plain Markdown files the typed path is inserted unchanged, and every caret ends just
        // after the inserted text.
        ConfigureImageDialog(project, MarkdownImagesBundle.message("markdown.insert.image.dialog.title"))
            .show { imageData ->
                val document = editor.document
                val result = buildMarkdownImageText(imageData)
                try {
                    WriteCommandAction.runWriteCommandAction(project, templateText, null, {
                        editor.caretModel.runForEachCaret {
                            val caretOffset = it.offset
                            document.insertString(caretOffset, result)
                            it.moveToOffset(caretOffset + result.length)
                        }
                    })
                } catch (exception: ReadOnlyModificationException) {
                    Messages.showErrorDialog(
                        project,
                        exception.localizedMessage,
                        RefactoringBundle.message("error.title")
                    )
                } catch (exception: ReadOnlyFragmentModificationException) {
                    EditorActionManager.getInstance().getReadonlyFragmentModificationHandler(document).handle(exception)
                }
            }
    }

    /**
     * The Writerside text uses the resolved reference path and passes no title;
     * shouldConvertToHtml chooses the HTML form over Markdown syntax.
     */
    private fun buildWritersideImageText(
        imageData: MarkdownImageData,
        path: String,
    ): String {
        return if (imageData.shouldConvertToHtml) {
            createHtmlImageText(imageData, path)
        } else {
            createMarkdownImageText(imageData.description, path)
        }
    }

    /**
     * Unlike the Writerside builder, this one uses the dialog's own path and also passes the title
     * to the Markdown form.
     */
    private fun buildMarkdownImageText(
        imageData: MarkdownImageData,
    ): String {
        return if (imageData.shouldConvertToHtml) {
            createHtmlImageText(imageData)
        } else {
            createMarkdownImageText(imageData.description, imageData.path, imageData.title)
        }
    }
}
