/*
 * Pastes images from the clipboard into a Writerside topic. When the clipboard holds a file list,
 * each image file in it is copied through an add-image dialog. Otherwise the clipboard image is
 * turned into a BufferedImage and saved as a PNG through the same dialog. When the dialog reports
 * a result, imageFilePasted inserts the reference that subclasses build with
 * generateImageReference at every caret. Subclasses narrow where pasting is enabled through
 * isEnabledForDataContext.
 */
package com.intellij.writerside.actions.paste

import com.intellij.ide.PasteProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ReadOnlyFragmentModificationException
import com.intellij.openapi.editor.ReadOnlyModificationException
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.helpers.generateUniqueDefaultImageName
import com.intellij.writerside.markdown.actions.ui.AddImageToDesignatedFolderDialog

import java.awt.Image
import java.awt.datatransfer.DataFlavor
import java.awt.image.BufferedImage
import java.awt.image.MultiResolutionImage
import java.io.File
import java.io.IOException

import nebula.core.content.article.tags.isImageFile

import stardust.markdown.isWritersideTopicFile
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.getImageFolderNames
import stardust.util.StardustBundle

/**
 * Generic paste provider for images from clipboard. It copies an image from the clipboard
 * to a local folder if appropriate and calls [imageFilePasted] if image was actually pasted.
 */
abstract class WritersideImagePasteProvider : PasteProvider {
    /**
     * Update checks run on a background thread, because isPasteEnabled reads the clipboard and the
     * data context.
     */
    final override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun isPastePossible(dataContext: DataContext) = true

    /**
     * with makes areDataFlavorsAvailable resolve on the clipboard manager. The call is true when
     * either flavor is present, and the virtual file and subclass checks must also pass.
     */
    override fun isPasteEnabled(dataContext: DataContext) = with(CopyPasteManager.getInstance()) {
        areDataFlavorsAvailable(DataFlavor.imageFlavor, DataFlavor.javaFileListFlavor) && // images OR files are in the clipboard
                dataContext.getData(CommonDataKeys.VIRTUAL_FILE) != null && isEnabledForDataContext(dataContext)
    }

    /**
     * Missing project, file or module quietly ends the paste, so nothing is shown to the user.
     */
    override fun performPaste(dataContext: DataContext) {
        // We restrict pasting to Writerside topic files so the data is sufficient.
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return
        val currentFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        val solution = HelpSolution.getInstance(project)
        val module = solution.getModuleForFile(currentFile) ?: return

        // When the clipboard offers both a file list and image data, the file list is used.
        if (CopyPasteManager.getInstance().areDataFlavorsAvailable(DataFlavor.javaFileListFlavor)) {
            // Copy image AS a FILE
            copyImageFile(solution, module, dataContext)
        } else {
            // Try saving data as a new image
            saveClipboardContentsAsFile(solution, module, dataContext)
        }
    }

    /**
     * Saves image file to the images folder.
     *
     * @param solution the current solution
     * @param module the current module
     * @param dataContext the current data context
     */
    private fun copyImageFile(
        solution: HelpSolution,
        module: HelpModule,
        dataContext: DataContext,
    ) {
        val transferable = CopyPasteManager.getInstance().contents ?: return
        // The folder names are looked up once and shared by every dialog shown below.
        val designatedFolderNames = module.getImageFolderNames()

        @Suppress("UNCHECKED_CAST")
        val filesToCopy = transferable.getTransferData(DataFlavor.javaFileListFlavor) as? List<File> ?: return
        // Set by the dialog callback. It stays false when every entry was skipped or no callback
        // ran, which brings up the info message.
        var fileCopied = false
        filesToCopy.forEach { file ->
            val sourceImageFile = VfsUtil.findFileByIoFile(file, true) ?: return@forEach

            if (!sourceImageFile.isImageFile) {
                // Do not paste non-image files
                return@forEach
            }

            val proposedName = generateUniqueDefaultImageName(solution, sourceImageFile.name)

            // One dialog is built per image file, so three copied images lead to three dialogs.
            // The source path is shown, and CopyVirtualFileProcessor performs the copy.
            val copyImageDialog = AddImageToDesignatedFolderDialog(
                solution.ideaProject, module, StardustBundle.message("writerside.add.image.dialog.title"),
                designatedFolderNames, sourceImageFile.path, proposedName, CopyVirtualFileProcessor(sourceImageFile)
            ) { pasted ->
                imageFilePasted(dataContext, pasted)
                // This is set on any callback, including one whose file is null.
                fileCopied = true
            }

            copyImageDialog.show()
        }
        if (!fileCopied) {
            Messages.showInfoMessage(
                StardustBundle.message("writerside.add.image.no.files.pasted.message"),
                StardustBundle.message("writerside.add.image.no.files.pasted.title")
            )
        }
    }

    /**
     * Saves image from the clipboard to the local file with the template filename.
     *
     * @param solution the current solution
     * @param module the current module
     * @param dataContext the current data context
     */
    private fun saveClipboardContentsAsFile(
        solution: HelpSolution,
        module: HelpModule,
        dataContext: DataContext,
    ) {
        val transferable = CopyPasteManager.getInstance().contents ?: return
        val designatedFolderNames = module.getImageFolderNames()
        // The default name is proposed from "image.png", because raw clipboard data has no name of
        // its own.
        val proposedName = generateUniqueDefaultImageName(solution, "image.png")
        val logger = Logger.getInstance(WritersideImagePasteProvider::class.java)

        val imageData = try {
            // An IOException means the data is no longer available, so the paste is abandoned with
            // a warning.
            transferable.getTransferData(DataFlavor.imageFlavor)
        } catch (exn: IOException) {
            logger.warn("Failed to get data from the clipboard. Data is no longer available. Aborting operation.", exn)
            return
        }

        // The multi-resolution case comes first, so such an image yields its first variant. An
        // empty variant list gives null. Any other type also gives null.
        val imageToPaste = when (imageData) {
            is MultiResolutionImage -> imageData.resolutionVariants.firstOrNull()?.toBufferedImage()
            is BufferedImage -> imageData
            is Image -> imageData.toBufferedImage()
            else -> null
        }

        if (imageToPaste == null) {
            logger.warn("Failed to get data from the clipboard. Nothing to paste. Aborting operation.")
            return // no image to paste
        }

        // The source path is null because the image exists only in memory. PasteImageProcessor
        // writes it as PNG.
        val copyFileDialog = AddImageToDesignatedFolderDialog(
            solution.ideaProject, module,
            StardustBundle.message("writerside.add.image.dialog.title"),
            designatedFolderNames, null, proposedName,
            PasteImageProcessor(imageToPaste)
        ) { pasted ->
            imageFilePasted(dataContext, pasted)
        }

        copyFileDialog.show()
    }

    /**
     * Returns `true` if current paste action is enabled. Default implementation checks that the virtual file is a Writerside topic:
     * `dataContext` has [CommonDataKeys.VIRTUAL_FILE] key and associated file is a Writerside topic file.
     */
    open fun isEnabledForDataContext(dataContext: DataContext): Boolean {
        // This base check needs both a file and a project and accepts only Writerside topic files.
        val currentFile = dataContext.getData(CommonDataKeys.VIRTUAL_FILE) ?: return false
        val project = dataContext.getData(CommonDataKeys.PROJECT) ?: return false
        return currentFile.isWritersideTopicFile(project)
    }

    /**
     * Callback to execute when an image is pasted to the folder contained in this project.
     *
     * @param dataContext context of current operation
     * @param imageFile file to add reference on
     */
    open fun imageFilePasted(dataContext: DataContext, imageFile: VirtualFile?) {
        // A null file means the processor could not create or write it.
        if (imageFile == null) {
            // No file was created.
            return
        }
        val editor = dataContext.getData(CommonDataKeys.EDITOR) ?: return

        try {
            // Running inside a command groups the insertions from all carets into one undoable
            // action.
            CommandProcessor.getInstance().executeCommand(
                null, { editor.caretModel.runForEachCaret({ caret ->
                    val offset = caret.offset
                    // The reference is built per caret. Carets are visited in reverse order, so an
                    // insertion at a later caret leaves the offsets of earlier carets unchanged.
                    val textToInsert = generateImageReference(dataContext, imageFile)
                    editor.document.insertString(offset, textToInsert)
                    // For example, a caret at offset 10 with a 25-character reference ends at
                    // offset 35, just after the inserted text.
                    editor.caretModel.moveToOffset(offset + textToInsert.length)
                }, true) }, null, null
            )
        } catch (e: ReadOnlyModificationException) {
            // Unable to paste at specified location
        } catch (e: ReadOnlyFragmentModificationException) { }
    }

    /**
     * Generate a reference to the pasted image in the current syntax at the point of cursor caret.
     *
     * @param dataContext caret data context
     * @param imageFile pasted file
     */
    abstract fun generateImageReference(dataContext: DataContext, imageFile: VirtualFile): String
}

/**
 * Rasterizes any AWT image into an ARGB buffer of the same size. A 200×100 image gives a 200×100
 * TYPE_INT_ARGB buffer.
 */
private fun Image.toBufferedImage(): BufferedImage {
    // A BufferedImage is returned as it is, without copying.
    if (this is BufferedImage) return this

    val bufferedImage = BufferedImage(getWidth(null), getHeight(null), BufferedImage.TYPE_INT_ARGB)

    val bGr = bufferedImage.createGraphics()
    // Drawing at the origin copies the whole image into the buffer, and dispose frees the graphics
    // context.
    bGr.drawImage(this, 0, 0, null)
    bGr.dispose()

    return bufferedImage
}
