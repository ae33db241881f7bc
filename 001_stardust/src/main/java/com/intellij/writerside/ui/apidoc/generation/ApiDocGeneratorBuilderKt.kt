/*
 * Gathers the base name (without extension) of every entry under each topics folder of the current
 * module, so generated pages can avoid names already in use.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.writerside.nebula.services.withNebula

internal fun Project.getAllTopicsFileNames(): Set<String> {
    val topicFiles = withNebula { wrapper -> wrapper.currentModule.topicsFolder }

    return buildSet {
        topicFiles.forEach { topicFilesFolder ->
            VfsUtil.visitChildrenRecursively(
                topicFilesFolder.path,
                object : VirtualFileVisitor<Any?>() {
                    // Returning true makes the visitor descend into subfolders, so nested topics
                    // are counted too.
                    override fun visitFile(file: VirtualFile): Boolean {
                        add(file.nameWithoutExtension)
                        return true
                    }
                })
        }
    }
}
