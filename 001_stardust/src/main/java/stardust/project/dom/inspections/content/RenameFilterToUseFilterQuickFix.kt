/*
 * Renames an attribute to use-filter and keeps its value. The problem must be registered on a
 * child of the attribute, because applyFix acts on the parent of the descriptor element and only
 * when that parent is an XmlAttribute.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlAttribute
import stardust.util.StardustBundle

class RenameFilterToUseFilterQuickFix : LocalQuickFix {
    override fun getName(): String {
        return StardustBundle.message("inspection.filter.on.include.quick.fix.rename")
    }

    override fun getFamilyName(): String {
        return name
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val psiElement = descriptor.psiElement ?: return
        val attribute = psiElement.parent as? XmlAttribute ?: return
        attribute.setName("use-filter")
    }
}
