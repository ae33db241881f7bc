/*
 * Offers files with an extension, using the base provider with isScriptFile as the file check.
 */
package stardust.project.completion

import com.intellij.openapi.vfs.VirtualFile
import nebula.core.content.article.tags.isScriptFile

class ScriptFileCompletionProvider : FileWithExtensionCompletionProvider() {
    override fun getFileChecker(): (VirtualFile) -> Boolean =
        { it.isScriptFile }
}
