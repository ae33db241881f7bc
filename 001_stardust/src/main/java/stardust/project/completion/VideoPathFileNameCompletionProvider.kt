/*
 * Adapts file name completion to videos: each file serves as its own info, and only video files
 * pass processing.
 */
package stardust.project.completion

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import stardust.util.isVideoFile

class VideoPathFileNameCompletionProvider : MediaPathFileNameCompletionProvider<VirtualFile>() {
  override fun getFileInfo(file: VirtualFile, project: Project): VirtualFile {
    return file
  }

  override fun allowProcessing(fileInfo: VirtualFile): Boolean = fileInfo.isVideoFile()
}
