/*
 * Quick fix that rebuilds a tag so its content is wrapped in a CDATA section.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

class WrapWithCdata : LocalQuickFix {
    override fun getName() = StardustBundle.message("inspection.xml.tags.in.code.block.fix.wrap.with.cdata")
    override fun getFamilyName() = name

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val tag = descriptor.psiElement as? XmlTag ?: return
        val tagText = tag.text
        val (openingTag, value, closingTag) =
            decompose(tagText) ?: return
        val newTag = XmlElementFactory.getInstance(project)
            .createTagFromText("$openingTag$cDataStart$value$cDataEnd$closingTag")
        // The whole tag is swapped for one parsed from the new text.
        tag.replace(newTag)
    }
}
