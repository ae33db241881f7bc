/*
 * Flags include tags that have a filter attribute but no use-filter attribute. The problem is
 * placed on the filter attribute's name, with a quick fix that renames it. A visitor is built for
 * each file; files failing isOurFile get the empty visitor and are not checked.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import stardust.util.isOurFile
import stardust.util.StardustBundle

class FilterOnIncludeWithoutUseFilter : LocalInspectionTool() {
    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        val file = session.file
        if (!file.isOurFile()) {
            return XmlElementVisitor.EMPTY_VISITOR
        }
        return object : PsiElementVisitor() {
            override fun visitElement(element: PsiElement) {
                if (element !is XmlTag) return

                if (element.name != "include") return

                val filterAttr: XmlAttribute? = element.getAttribute("filter")
                val useFilterAttr: XmlAttribute? = element.getAttribute("use-filter")

                // An include with both attributes or with neither passes; only filter on its own
                // is reported.
                if (filterAttr != null && useFilterAttr == null) {
                    holder.registerProblem(
                        filterAttr.nameElement,
                        StardustBundle.message("inspection.filter.on.include.message"),
                        RenameFilterToUseFilterQuickFix()
                    )
                }
            }
        }
    }
}
