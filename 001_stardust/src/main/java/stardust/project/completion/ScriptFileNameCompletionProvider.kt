/*
 * Feeds the media-path provider with script files: the file itself is the file info, and only
 * files that pass isScriptFile are offered.
 */
package stardust.project.completion

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import nebula.core.content.article.tags.isScriptFile

class ScriptFileNameCompletionProvider : MediaPathFileNameCompletionProvider<VirtualFile>() {
    override fun allowProcessing(fileInfo: VirtualFile): Boolean = fileInfo.isScriptFile
    override fun getFileInfo(file: VirtualFile, project: Project): VirtualFile = file
}
