package stardust.actions.images

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope

// Collects the unused images among the files selected in the action event.
internal class UnusedImagesCollector(
    private val finder: UnusedImagesFinder,
    private val event: AnActionEvent,
) : suspend (CoroutineScope) -> Set<VirtualFile>? {
    /**
     * The scope argument is ignored; selection and collection both run inside this call, so the
     * result reflects the event as passed in.
     */
    override suspend fun invoke(scope: CoroutineScope): Set<VirtualFile>? {
        return finder.collectUnusedImages(finder.getSelectedFiles(event))
    }
}
