/*
 * What the add-image dialog does once the user has picked a folder and a name: a processor writes
 * the new file, e.g. a copy of a dropped file or a clipboard image saved as PNG.
 */
package com.intellij.writerside.markdown.actions.ui

import com.intellij.openapi.vfs.VirtualFile

interface AddFileProcessor {
    /**
     * Creates the file [name] in [targetDirectory] and returns it, or null when it could not be
     * written. Called inside a write command; [requestor] is passed on to the file operations.
     */
    fun addFile(requestor: Any, targetDirectory: VirtualFile, name: String): VirtualFile?
}
