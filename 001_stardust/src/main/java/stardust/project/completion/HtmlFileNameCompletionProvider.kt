/*
 * Completes HTML file names, using the virtual file itself as its file info and skipping any file
 * for which isHtmlFile returns false.
 */
package stardust.project.completion

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import nebula.core.content.article.tags.isHtmlFile

class HtmlFileNameCompletionProvider : MediaPathFileNameCompletionProvider<VirtualFile>() {
    override fun allowProcessing(fileInfo: VirtualFile): Boolean = fileInfo.isHtmlFile

    override fun getFileInfo(file: VirtualFile, project: Project): VirtualFile {
        return file
    }
}
