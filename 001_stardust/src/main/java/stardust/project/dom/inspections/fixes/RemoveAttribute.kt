/*
 * Quick fix that deletes one XML attribute, held through a smart pointer so it can still be found
 * after other edits. The fix name includes the attribute name while the pointer still resolves.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.xml.XmlAttribute
import stardust.util.StardustBundle

class RemoveAttribute(private val attributePointer: SmartPsiElementPointer<XmlAttribute>) : LocalQuickFix {


    override fun getName(): String {
        return attributePointer.element?.name?.let { name ->
            StardustBundle.message("inspection.fix.remove.attribute.name", name)
        } ?: StardustBundle.message("inspection.fix.remove.attribute")
    }

    override fun getFamilyName(): String {
        return name
    }

    override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
        val el = attributePointer.element ?: return
        // Skips attributes that have become invalid since the problem was reported.
        if (el.isValid) {
            el.delete()
        }
    }

}
