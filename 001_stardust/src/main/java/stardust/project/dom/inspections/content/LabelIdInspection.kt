/*
 * Reports primary-label and secondary-label tags whose ref names no label of the current product,
 * and offers to pick an existing label, create one, or delete the tag. buildVisitor reads the
 * product's label list once per session and splits it into primary and secondary ID sets. The
 * returned visitor checks each tag against the set that matches its tag name. Only tags placed
 * directly under topic, chapter or if elements, or at the top level of an HTML document, are
 * examined.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.impl.source.html.HtmlDocumentImpl
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.project.labels.Label
import com.intellij.writerside.nebula.services.withNebula
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.project.dom.inspections.fixes.ChangeAttributeWithSuggestedVariantsQuickFix
import stardust.project.dom.inspections.fixes.CreateLabelQuickFix
import stardust.project.dom.inspections.fixes.RemoveXmlTagQuickFix
import stardust.util.StardustBundle
import stardust.util.isOurFile

class LabelIdInspection : LocalInspectionTool() {
    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        val file = session.file
        // Files rejected by isOurFile get the no-op visitor, so nothing below runs for them.
        if (!file.isOurFile()) return PsiElementVisitor.EMPTY_VISITOR

        // When there is no current product the lookup yields null, and the no-op visitor is
        // returned, so no tag is checked.
        val labels = file.project.withNebula {
            it.solution.solution.currentProduct?.labelsAsList
        } ?: return PsiElementVisitor.EMPTY_VISITOR

        // The sets give fast membership tests per visited tag and drop duplicate IDs; they also
        // become the suggestion list for the change-attribute fix.
        val primaryLabelsIds = labels
            .filter { it.type == Label.Type.PRIMARY_LABEL }
            .map { it.id }
            .toSet()
        val secondaryLabelsIds = labels
            .filter { it.type == Label.Type.SECONDARY_LABEL }
            .map { it.id }
            .toSet()

        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                // Skip if the tag is within an excluded condition
                if (ContentConditionalAnnotator.isExcludedContent(tag)) return

                // A label nested deeper, for example inside a paragraph, has a parent outside this
                // list and is skipped.
                val correctParentNames = listOf("topic", "chapter", "if")
                val isXmlParentCorrect =
                    tag.parent is XmlTag && correctParentNames.contains((tag.parent as XmlTag).name)
                val isHtmlParentCorrect = tag.parent is HtmlDocumentImpl
                if (!isXmlParentCorrect && !isHtmlParentCorrect) return

                val correctLabelTypes = Label.Type.entries.map { it.elementName }
                if (tag.name !in correctLabelTypes) return


                // A label with no ref attribute at all is not reported by this inspection.
                if (tag.getAttributeValue("ref") == null) return

                when (tag.name) {
                    "primary-label" -> {
                        // Example: with primary IDs {alpha}, <primary-label ref="beta"/> under
                        // <topic> misses the set and is reported, and the fix offers alpha as the
                        // replacement.
                        if (primaryLabelsIds.contains(tag.getAttributeValue("ref"))) return

                        holder.registerProblem(
                            tag,
                            StardustBundle.message("inspection.content.label.primary.not.found", tag.getAttributeValue("ref")),
                            ChangeAttributeWithSuggestedVariantsQuickFix("ref", primaryLabelsIds, StardustBundle.message("intention.select.existing.label")),
                            CreateLabelQuickFix.Companion.CreatePrimaryLabelQuickFix(),
                            RemoveXmlTagQuickFix(),
                        )
                    }

                    "secondary-label" -> {
                        // This checks only the secondary set, so a ref that names a primary label
                        // still counts as missing here.
                        if (secondaryLabelsIds.contains(tag.getAttributeValue("ref"))) return

                        holder.registerProblem(
                            tag,
                            StardustBundle.message("inspection.content.label.secondary.not.found", tag.getAttributeValue("ref")),
                            ChangeAttributeWithSuggestedVariantsQuickFix("ref", secondaryLabelsIds, StardustBundle.message("intention.select.existing.label")),
                            CreateLabelQuickFix.Companion.CreateSecondaryLabelQuickFix(),
                            RemoveXmlTagQuickFix(),
                        )
                    }
                }
            }
        }
    }
}
