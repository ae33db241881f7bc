/*
 * Wraps deletion of a fixed set of image files as a suspend function taking a coroutine scope, so
 * callers can launch it like any coroutine block.
 */
package stardust.actions.images

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope

// Removes the given images inside a single undoable write command.
internal class UnusedImagesRemover(
    private val finder: UnusedImagesFinder,
    private val imageFiles: Set<VirtualFile>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Global undo lets the whole batch be reverted as one step.
        WriteCommandAction.writeCommandAction(finder.project).withGlobalUndo().run<Throwable> {
            imageFiles.forEach { file -> finder.removeUnusedImage(file) }
        }
    }
}
