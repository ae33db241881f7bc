/*
 * Offers OpenAPI files by name: each `VirtualFile` serves as its own file info, and only files
 * whose extension marks them as OpenAPI are processed.
 */
package stardust.project.completion.apidoc

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.apidoc.resolve.isOpenApiExtensionFile
import stardust.project.completion.MediaPathFileNameCompletionProvider

internal class OpenApiPathFileNameCompletionProvider : MediaPathFileNameCompletionProvider<VirtualFile>() {
    override fun getFileInfo(file: VirtualFile, project: Project) = file

    override fun allowProcessing(fileInfo: VirtualFile) = fileInfo.isOpenApiExtensionFile()
}
