/*
 * Per-file callbacks for edits, removal, renames and moves, identified by path and resource id.
 */
package com.intellij.writerside.nebula.cachesystem.api

import java.nio.file.Path

interface FileChangesListener {
    fun fileChanged()

    fun fileRemoved()

    fun fileRenamed(newPath: Path)

    fun fileMoved(newPath: Path)

    val filePath: Path
    val resourceId: String
}
