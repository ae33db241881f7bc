/*
 * Quick fix that deletes all text inside the XmlTag a problem was registered on, then collapses
 * that tag so it no longer has a body.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

class ClearAndCloseTag : LocalQuickFix {
  override fun getName(): String = StardustBundle.message("inspection.non.empty.code.block.with.src.fix.clear.and.close")
  override fun getFamilyName(): String = name
  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val element: PsiElement = descriptor.psiElement
    val tag: XmlTag = element as XmlTag
    // Clearing has to come first, because collapseIfEmpty only has an effect on a tag that is
    // already empty.
    tag.value.text = ""
    tag.collapseIfEmpty()
  }
}
