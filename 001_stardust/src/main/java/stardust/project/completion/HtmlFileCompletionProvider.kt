/*
 * Limits file path completion to the files that isHtmlFile recognizes as HTML.
 */
package stardust.project.completion

import com.intellij.openapi.vfs.VirtualFile
import nebula.core.content.article.tags.isHtmlFile

class HtmlFileCompletionProvider : FileWithExtensionCompletionProvider() {
    override fun getFileChecker(): (VirtualFile) -> Boolean = { it.isHtmlFile }
}
