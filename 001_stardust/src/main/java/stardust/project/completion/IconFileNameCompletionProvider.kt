/*
 * Icon file-name completion: the base provider receives each VirtualFile unchanged as its file
 * info, and only files that pass isImageFile are offered.
 */
package stardust.project.completion

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import nebula.core.content.article.tags.isImageFile

class IconFileNameCompletionProvider : MediaPathFileNameCompletionProvider<VirtualFile>() {
    override fun getFileInfo(file: VirtualFile, project: Project): VirtualFile {
        return file
    }

    override fun allowProcessing(fileInfo: VirtualFile): Boolean {
        return fileInfo.isImageFile
    }
}
