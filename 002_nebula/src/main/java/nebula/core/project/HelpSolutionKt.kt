/*
 * Walks a solution directory tree and collects every directory that directly holds one of the
 * descriptor files, treating each such directory as a help module root.
 */
@file:JvmName("HelpSolutionKt")

package nebula.core.project

import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor

import nebula.core.config.descriptor.IhpModelOwner

fun findHelpModuleRoots(solutionRoot: VirtualFile, excludedRoots: List<VirtualFile>): Set<VirtualFile> {
    val excludedRootSet = excludedRoots.toSet()
    val result = mutableSetOf<VirtualFile>()
    VfsUtilCore.visitChildrenRecursively(solutionRoot, object : VirtualFileVisitor<VirtualFile>() {
        override fun visitFileEx(file: VirtualFile): Result {
            if (file.isDirectory) {
                // Excluded roots and everything below them are pruned from the walk.
                if (VfsUtilCore.isUnderFiles(file, excludedRootSet)) {
                    return SKIP_CHILDREN
                }

                for (configFileName in IhpModelOwner.DESCRIPTOR_FILENAMES) {
                    val configFile = VfsUtil.findRelativeFile(file, configFileName)
                    if (configFile != null) {
                        result += file
                        // Skipping children means module roots nested inside an already found
                        // module are never collected.
                        return SKIP_CHILDREN
                    }
                }
            }
            return CONTINUE
        }
    })
    return result
}
