/*
 * Supplies IDE icons for PSI elements, and returns null for any element that should fall back to
 * other providers or the default icon. The checks run in a fixed order: synthetic files, then
 * module directories, then library files. Because of that order, a file with the synthetic prefix
 * never reaches the nebula library lookup.
 */
package stardust.ui.icons

import com.intellij.ide.IconProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.writerside.nebula.services.withNebula
import javax.swing.Icon
import nebula.core.content.article.createTocMetadata

class StardustIconsProvider : IconProvider() {

  override fun getIcon(psiElement: PsiElement, flags: Int): Icon? {

    if (isSyntheticElement(psiElement)) {
      return null
    } else if (isModule(psiElement)) {
      return StardustIcons.Module
    } else if (isLibrary(psiElement)) {
      return StardustIcons.snippetLibrary
    }

    return null
  }

  private fun isSyntheticElement(element: PsiElement): Boolean {
    if (element is PsiFile) {
      val name = element.name
      // The match is a case-sensitive prefix test on the file name alone.
      return name.startsWith("wrs.com.synthetic.")
    }
    return false
  }

  // A directory is a module when it holds a module config file
  private fun isModule(element: PsiElement): Boolean {
    // Either config file is enough, but only direct children of the directory are checked.
    return element is PsiFileSystemItem && element.isDirectory &&
           (element.virtualFile.findChild("writerside.cfg") != null ||
            element.virtualFile.findChild("project.ihp") != null)
  }

  private fun isLibrary(element: PsiElement): Boolean {
    if (element !is PsiFile) return false

    // The library flag comes from TOC metadata built from the file's article. A file with no
    // matching article or no metadata counts as not a library.
    return element.project.withNebula { wrapper ->
      wrapper.findArticleForPsiElement(element)?.createTocMetadata()?.isLibrary ?: false
    }
  }
}
