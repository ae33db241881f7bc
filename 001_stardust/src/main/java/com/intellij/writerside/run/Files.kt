/*
 * Copies one file, or a whole directory tree, from source to target and returns the target paths
 * it wrote. For a directory, a FileVisitor walks the source and recreates each subdirectory under
 * target before that directory's files are copied. Copied files are collected in visit order. A
 * failure while visiting an entry or finishing a directory is rethrown, which aborts the walk.
 */
package com.intellij.writerside.run

import java.io.IOException
import java.nio.file.CopyOption
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import java.util.LinkedHashSet

@Throws(IOException::class)
internal fun copyFiles(source: Path, target: Path, vararg copyOptions: CopyOption): Set<Path> {
    if (!Files.isDirectory(source))
    {
        Files.copy(source, target, *copyOptions);
        // Relativizing source against itself gives an empty path, so this resolves to target
        // itself.
        return setOf(target.resolve(source.relativize(source)));
    }

    val resultFiles = LinkedHashSet<Path>()

    if (!Files.exists(target)) {
        Files.createDirectories(target);
    }

    Files.walkFileTree(source, object : FileVisitor<Path> {
        override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
            // The root is skipped because target was already created above.
            if (dir == source) return FileVisitResult.CONTINUE
            val relativePath = source.relativize(dir)
            val onTarget = target.resolve(relativePath)
            if (!Files.exists(onTarget)) {
                Files.createDirectory(onTarget)
            }
            return FileVisitResult.CONTINUE
        }

        override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
            val copiedFile = target.resolve(source.relativize(file))
            Files.copy(file, copiedFile, *copyOptions)
            // Only files are recorded, so a tree that holds nothing but empty directories returns
            // an empty set.
            resultFiles.add(copiedFile)
            return FileVisitResult.CONTINUE
        }

        override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
            throw exc
        }

        override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
            exc?.let { throw it }
            return FileVisitResult.CONTINUE
        }
    })

    return resultFiles
}
