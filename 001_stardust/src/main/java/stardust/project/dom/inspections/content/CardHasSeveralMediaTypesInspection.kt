/*
 * Flags a card tag that sets more than one of the media attributes listed in ATTRIBUTES. Excluded
 * content is skipped before the tag name is checked.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag
import nebula.util.i18n.NebulaBundle
import stardust.project.navigation.isExcludedContent

class CardHasSeveralMediaTypesInspection : StardustXmlInspectionBase() {
    override fun ourVisitor(
        holder: ProblemsHolder,
        session: LocalInspectionToolSession,
        isOnTheFly: Boolean,
    ): XmlElementVisitor = object : XmlElementVisitor() {
        override fun visitXmlTag(tag: XmlTag) {
            if (tag.isExcludedContent()) return
            if ("card" != tag.name) return

            // Only attributes present on the tag are kept. For example, icon and image give a size
            // of 2 and a problem, while badge alone gives 1 and no problem.
            val attributeValues = ATTRIBUTES.mapNotNull { tag.getAttributeValue(it) }
            if (attributeValues.size <= 1) return

            holder.registerProblem(tag,
                NebulaBundle.message("problem.id.mrk068.card.should.have.one.media.type")
            )
        }
    }
}
