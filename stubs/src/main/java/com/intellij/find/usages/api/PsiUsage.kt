// Stand-in for the host platform's PsiUsage: a usage at a range of a PSI file.
package com.intellij.find.usages.api

import com.intellij.model.Pointer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

interface PsiUsage : Usage {
  override fun createPointer(): Pointer<out PsiUsage>

  val file: PsiFile

  /** The range in the file. */
  val range: TextRange
}
