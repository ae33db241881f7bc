/*
 * Lets the user pick a single file, not a folder, and accepts only files that the image file type
 * manager recognises as images.
 */
package com.intellij.writerside.run

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.vfs.VirtualFile
import org.intellij.images.fileTypes.ImageFileTypeManager

class PdfLogoChooserDescriptor internal constructor() : FileChooserDescriptor(true, false, false, false, false, false) {
  override fun isFileSelectable(file: VirtualFile?): Boolean =
    file != null && ImageFileTypeManager.getInstance().isImage(file)
}
