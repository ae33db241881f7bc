/*
 * Reports every tooltip tag in files that pass isOurFile when the current product's help module
 * has no glossary whose container file is named glossary.xml. Each report offers two fixes: create
 * that file or remove the tag.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag
import stardust.project.HelpSolution
import stardust.project.dom.inspections.fixes.CreateGlossaryXmlQuickFix
import stardust.project.dom.inspections.fixes.RemoveXmlTagQuickFix
import stardust.util.isOurFile
import stardust.util.StardustBundle

class TooltipWithoutGlossaryXmlInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
        val file = session.getFile()
        // Other files get an empty visitor, so nothing in them is checked.
        if (!file.isOurFile()) {
            return PsiElementVisitor.EMPTY_VISITOR
        }
        // A null anywhere in this chain (no product, module, glossary or file) counts as no
        // glossary, so tooltips are flagged.
        val hasGlossary = HelpSolution.getInstance(file.project).solution.solution.currentProduct?.helpModule?.glossary?.containerFile?.name == "glossary.xml"
        if (hasGlossary) {
            return PsiElementVisitor.EMPTY_VISITOR
        }

        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                // Only the tag name is compared, exactly and case-sensitively.
                if (tag.name != "tooltip") {
                    return
                }
                holder.registerProblem(tag,
                        StardustBundle.message("inspection.content.tooltip.without.glossary"),
                        CreateGlossaryXmlQuickFix(),
                        RemoveXmlTagQuickFix())
            }
        }
    }
}
