/*
 * Marks an image tag as a thumbnail by setting its thumbnail attribute to true, and uses the same
 * message for the fix's name and family.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

internal class MakeImageThumbnailQuickFix(tag: XmlTag) : LocalQuickFixOnPsiElement(tag) {

    override fun getText() = StardustBundle.message("inspection.content.large.image.without.thumbnail.fix")

    override fun getFamilyName() = text

    override fun invoke(project: Project, file: PsiFile, startElement: PsiElement, endElement: PsiElement) {
        // The fix is only built around an XmlTag, so the start element is cast back to that tag.
        val tag = startElement as XmlTag
        tag.setAttribute("thumbnail", "true")
    }
}
