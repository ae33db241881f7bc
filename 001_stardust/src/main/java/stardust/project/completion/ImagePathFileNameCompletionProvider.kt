/*
 * Supplies image facts to the shared media file-name completion, taking each file's info from the
 * platform image index and using its dimensions as the entry's type text.
 */
package stardust.project.completion

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import stardust.util.StardustBundle

class ImagePathFileNameCompletionProvider : MediaPathFileNameCompletionProvider<org.intellij.images.util.ImageInfo?>() {

    override fun getFileInfo(file: VirtualFile, project: Project): org.intellij.images.util.ImageInfo? {
        return org.intellij.images.index.ImageInfoIndex.getInfo(file, project)
    }

    /**
     * Files the index has no info for are left out of processing.
     */
    override fun allowProcessing(fileInfo: org.intellij.images.util.ImageInfo?): Boolean {
        return fileInfo != null
    }

    override fun getTypeText(fileInfo: org.intellij.images.util.ImageInfo?): String? {
        // A null info yields null type text instead of a size string.
        return fileInfo?.let { info ->
            StardustBundle.message("converters.img.from", info.width, info.height)
        }
    }
}
