/*
 * Wraps a virtual file so the add-image dialog can copy it into the chosen folder under the
 * entered name, returning the new copy.
 */
package com.intellij.writerside.actions.paste

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.markdown.actions.ui.AddFileProcessor

internal class CopyVirtualFileProcessor(private val virtualFile: VirtualFile) : AddFileProcessor {

    override fun addFile(requestor: Any, targetDirectory: VirtualFile, name: String): VirtualFile {
        return VfsUtilCore.copyFile(requestor, virtualFile, targetDirectory, name)
    }
}
