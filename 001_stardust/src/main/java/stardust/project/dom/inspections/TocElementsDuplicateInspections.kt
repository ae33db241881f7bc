/*
 * Reports table-of-contents entries in a tree file that point to the same base topic as another
 * entry. The visitor works on the whole file: it finds the product profile named by the file,
 * groups every descendant entry by base topic and reports each member of any group larger than
 * one. Entries pulled in through an include are reported on the include tag in this file without a
 * fix; entries written directly get a fix that deletes their tag.
 */
package stardust.project.dom.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.XmlSuppressableInspectionTool
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.filetype.TreeFileType
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.dom.config.items.trees.TocElement
import stardust.project.model.ModelTagElement
import stardust.util.StardustBundle

class TocElementsDuplicateInspections : XmlSuppressableInspectionTool() {

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
        return object : XmlElementVisitor() {

            override fun visitXmlFile(file: XmlFile) {
                // Only tree files are inspected; any other XML file is left alone.
                if (!isTreeFileType(file)) return
                // The product id is the file name before the first dot, so "guide.tree" gives
                // "guide"; with no matching profile nothing is reported.
                val profile = getHelpSolutionInstance(file.project, file.name) ?: return
                val rootTag = profile.root ?: return
                val allTocElements = rootTag.descendantElementsAsList
                val containerFile = file.virtualFile
                // Created per visit, so one include tag is reported once per topic id even when it
                // brings in several copies of that topic.
                val alreadyReportedIncludedElements = mutableSetOf<Pair<XmlTag, String>>()
                // Entries with no base topic share a null key; that group is skipped entry by
                // entry below, because both branches return when the topic is null.
                allTocElements
                    .groupBy { getDomTocElementBaseTopic(it) }
                    .values
                    .filter { it.size > 1 }
                    .forEach { tocElementsWithTheSameUrl ->
                        tocElementsWithTheSameUrl.forEach toc@ { duplicateTocElement ->
                            if (duplicateTocElement.isIncluded) {
                                // The error goes on the include tag found in this file for the
                                // entry; if there is none, the entry is not reported.
                                val includeTag = duplicateTocElement.getParentIncludeTagElementInFile(containerFile)
                                    ?.baseElement ?: return@toc
                                val baseTopic = getDomTocElementBaseTopic(duplicateTocElement)?.id ?: return@toc
                                val elementToReport = includeTag to baseTopic
                                if (elementToReport in alreadyReportedIncludedElements) return@toc
                                alreadyReportedIncludedElements.add(elementToReport)
                                holder.registerProblem(
                                    includeTag,
                                    StardustBundle.message("inspection.message.included.toc.element.not.unique", baseTopic),
                                    ProblemHighlightType.ERROR
                                )
                            } else {
                                // Every entry in a group is reported, the first included, so two
                                // entries for one topic give two errors.
                                val baseElement = duplicateTocElement.baseElement ?: return@toc
                                val baseTopic = getDomTocElementBaseTopic(duplicateTocElement) ?: return@toc
                                registerDuplicateTocElementProblem(holder, baseElement, baseTopic)
                            }
                        }
                    }
            }
        }
    }

    private fun isTreeFileType(file: XmlFile): Boolean {
        return file.virtualFile.fileType is TreeFileType;
    }

    private fun getHelpSolutionInstance(project: Project, fileName: String): ProductProfile? {
        val productId = StringUtil.substringBefore(fileName, ".")
        return HelpSolution.getInstance(project).getProductById(productId)
    }

    private fun getDomTocElementBaseTopic(element: ModelTagElement): Article? {
        return element.getDomElement<TocElement>()?.baseTopic
    }

    private fun registerDuplicateTocElementProblem(holder: ProblemsHolder, element: XmlTag, baseTopic: Article) {
        holder.registerProblem(
            element,
            StardustBundle.message("inspection.message.toc.element.not.unique", baseTopic.name),
            ProblemHighlightType.ERROR,
            object : LocalQuickFix {
                override fun getFamilyName(): String =
                    StardustBundle.message("inspection.toc.element.not.unique.quick.fix")

                override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                    // Deletes the tag captured when the problem was registered, not the element
                    // taken from the descriptor.
                    element.delete()
                }
            })
    }
}
