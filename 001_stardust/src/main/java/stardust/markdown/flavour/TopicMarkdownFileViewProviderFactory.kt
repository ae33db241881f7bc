/*
 * View provider factory that ignores the requested language. It always returns a
 * TopicMarkdownFileViewProvider for the file, manager and event flag it is given.
 */
package stardust.markdown.flavour

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager

class TopicMarkdownFileViewProviderFactory : FileViewProviderFactory {
  override fun createFileViewProvider(
    file: VirtualFile,
    language: Language?,
    manager: PsiManager,
    eventSystemEnabled: Boolean,
  ): FileViewProvider {
    return TopicMarkdownFileViewProvider(manager, file, eventSystemEnabled)
  }
}
