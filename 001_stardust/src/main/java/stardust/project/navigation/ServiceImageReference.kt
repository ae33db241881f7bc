/*
 * Resolves an image path written in an XML tag to the media file it names, within the help module
 * that owns the file containing the tag.
 */
package stardust.project.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.xml.XmlTag
import stardust.project.HelpSolution
import stardust.util.interpolateAndResolveMediaPath

class ServiceImageReference(element: PsiElement, rangeInElement: TextRange? = null) :
  PsiReferenceBase<PsiElement>(element, rangeInElement) {
  override fun resolve(): PsiElement? {
    val currentTag = element as? XmlTag ?: return null

    val referenceFile = element.containingFile?.virtualFile ?: return null
    val module = HelpSolution.getInstance(element.project).getModuleForFile(referenceFile)

    // Only the text under rangeInElement is resolved, trimmed; a non-tag element, a missing file
    // or a missing module gives null.
    return (module ?: return null).interpolateAndResolveMediaPath(rangeInElement.substring(element.text).trim(), referenceFile, currentTag)
  }
}
