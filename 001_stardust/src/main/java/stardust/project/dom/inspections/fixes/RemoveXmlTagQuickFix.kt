/*
 * Quick fix that deletes the XML tag the problem was reported on; a problem element that is not a
 * tag is left unchanged.
 */
package stardust.project.dom.inspections.fixes

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

/**
 * Quick Fix to remove a xml tag.
 */
class RemoveXmlTagQuickFix : LocalQuickFix {
    override fun getFamilyName(): String {
        return StardustBundle.message("inspection.fix.remove.tag")
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        (descriptor.psiElement as? XmlTag)?.let { tag ->
            tag.delete()
        }
    }
}
