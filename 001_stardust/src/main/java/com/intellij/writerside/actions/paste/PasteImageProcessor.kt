/*
 * Writes a clipboard image into a new PNG file in the chosen folder. It returns null when either
 * creating the file or writing the image fails, and it tries to remove a half-written file.
 */
package com.intellij.writerside.actions.paste

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.markdown.actions.ui.AddFileProcessor

import java.awt.image.BufferedImage
import java.io.IOException

import javax.imageio.ImageIO

/**
 * Result handle for saving a clipboard content as an image file.
 * It saves the image as a PNG file and returns the created file, or `null` if saving failed.
 */
internal class PasteImageProcessor(private val imageToPaste: BufferedImage) : AddFileProcessor {

    override fun addFile(requestor: Any, targetDirectory: VirtualFile, name: String): VirtualFile? {
        val logger = Logger.getInstance(PasteImageProcessor::class.java)

        val imageFile = try {
            // An I/O error here means no file exists yet, so there is nothing to clean up.
            targetDirectory.createChildData(requestor, name)
        } catch (exn: IOException) {
            logger.warn("Failed to create a pasted image file due to I/O error. Aborting operation.", exn)
            return null
        }

        try {
            // use closes the stream even when ImageIO.write throws, so the delete below does not
            // act on a file that is still open.
            imageFile.getOutputStream(requestor).use { ImageIO.write(imageToPaste, "png", it) }
            return imageFile
        } catch (exn: IOException) {
            logger.warn("Failed to save a pasted image to a file due to I/O error. Aborting operation.", exn)

            try {
                // A failure to delete is ignored because the method already returns null.
                imageFile.delete(requestor)
            } catch (e: IOException) {
                // We make sure that we didn't save an empty image that would show up as "broken".
            }
            return null
        }
    }
}
