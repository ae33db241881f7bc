// Stand-in for the host platform's CodeVisionProviderBase: a code vision provider that puts a hint text over chosen
// elements of a file; hints(file) collects them for the start.
package com.intellij.codeInsight.hints.codeVision

import com.intellij.codeInsight.codeVision.CodeVisionAnchorKind
import com.intellij.codeInsight.codeVision.CodeVisionRelativeOrdering
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.event.MouseEvent

abstract class CodeVisionProviderBase {
  abstract val groupId: String

  abstract val name: String

  abstract val id: String

  abstract val relativeOrderings: List<CodeVisionRelativeOrdering>

  abstract val defaultAnchor: CodeVisionAnchorKind

  abstract fun acceptsFile(file: PsiFile): Boolean

  abstract fun acceptsElement(element: PsiElement): Boolean

  abstract fun getHint(element: PsiElement, file: PsiFile): String?

  open fun handleClick(editor: Editor, element: PsiElement, event: MouseEvent?) {
  }

  /** The hints over the accepted elements of the file, with the element each one belongs to. */
  fun hints(file: PsiFile): List<Pair<PsiElement, String>> {
    if (!acceptsFile(file)) return emptyList()
    val result = ArrayList<Pair<PsiElement, String>>()
    fun visit(element: PsiElement) {
      if (acceptsElement(element)) getHint(element, file)?.let { result.add(element to it) }
      var child = element.firstChild
      while (child != null) {
        visit(child)
        child = child.nextSibling
      }
    }
    visit(file)
    return result
  }
}
