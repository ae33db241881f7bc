// Stand-in for the host platform's PsiModifiableRenameUsage: a modifiable rename usage at a range of a PSI file.
package com.intellij.refactoring.rename.api

import com.intellij.model.Pointer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

interface PsiModifiableRenameUsage : ModifiableRenameUsage {
  override fun createPointer(): Pointer<out PsiModifiableRenameUsage>

  val file: PsiFile

  /** The range in the file. */
  val range: TextRange
}
