// Stand-in for the host platform's FileOperation: one change a rename makes (edit a file's text, or rename a file).
package com.intellij.refactoring.rename.api

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.text.StringOperation

sealed interface FileOperation {
  class ModifyFile(val file: PsiFile, val modifications: Collection<StringOperation>) : FileOperation

  class RenameFile(val file: VirtualFile, val newName: String) : FileOperation

  companion object {
    @JvmStatic
    fun modifyFile(file: PsiFile, modifications: Collection<StringOperation>): FileOperation = ModifyFile(file, modifications)

    @JvmStatic
    fun renameFile(file: VirtualFile, newName: String): FileOperation = RenameFile(file, newName)
  }
}
