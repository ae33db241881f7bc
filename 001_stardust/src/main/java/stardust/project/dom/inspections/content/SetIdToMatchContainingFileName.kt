/*
 * Sets an id that is fixed when the fix is built. On a tag it sets the id attribute, adding or
 * replacing it; on an attribute it replaces that attribute's value; on any other element it does
 * nothing.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

internal class SetIdToMatchContainingFileName(private val id: String, private val element: PsiElement) : LocalQuickFix {
    override fun getName(): String {
        return StardustBundle.message("inspection.fix.set.id.to.new.id", id)
    }

    override fun getFamilyName(): String {
        return name
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        when (element) {
            is XmlTag -> element.setAttribute("id", id)
            is XmlAttribute -> element.value = id
        }
    }
}
