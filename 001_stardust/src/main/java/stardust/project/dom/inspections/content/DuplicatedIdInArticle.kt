/*
 * Reports elements of a topic article whose id duplicates another id, as errors on the id
 * attribute and on the include tags in the inspected file that bring the duplicate in. The visitor
 * works on the whole file at once. It skips roots that are not topics or are excluded content,
 * finds the Article through the Nebula solution, then walks the root's duplicated descendants.
 * Include reports offer a quick fix that parametrizes the included ids. They also offer wrapping
 * the origin in a snippet, but only when no element-id attribute refers to the id. Those
 * references are found by a rename refactoring's usage search, which is never run as a rename.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.refactoring.RefactoringFactory
import com.intellij.refactoring.RenameRefactoring
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.content.article.Article
import nebula.core.model.ModelTagElement
import stardust.project.dom.inspections.fixes.ParametrizeIncludedElementIds
import stardust.project.dom.inspections.fixes.WrapOriginElemenWithSnippet
import stardust.project.navigation.isExcludedContent
import stardust.util.StardustBundle

class DuplicatedIdInArticle : StardustXmlInspectionBase() {
    override fun ourVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession, isOnTheFly: Boolean): XmlElementVisitor = object : XmlElementVisitor() {
        override fun visitXmlFile(file: XmlFile) {
            // A missing root tag, excluded content or a root tag not named "topic" ends the visit
            // with nothing reported.
            if (file.rootTag.shouldBeSkipped()) return

            // The article is looked up by the file's virtual file, so a file the solution does not
            // know as an article yields no problems.
            val article = file.getArticle() ?: return
            val root = article.root ?: return

            root.checkChildrenAndReportProblems(holder, file)
        }
    }

    private fun XmlFile.getArticle(): Article? =
            project.withNebula { solution -> solution.findArticle(this@getArticle.virtualFile) }

    private fun XmlTag?.shouldBeSkipped(): Boolean =
            this == null || isExcludedContent() || this.name != "topic"

    private fun ModelTagElement.checkChildrenAndReportProblems(holder: ProblemsHolder, file: XmlFile) {
        val virtualFile = file.virtualFile
        getElementsWithDuplicatedIds().forEach { it.checkItselfAndReportProblems(holder, virtualFile!!) }
    }

    /**
     * duplicateDescendants maps to lists of elements; flattening and then applying distinct leaves
     * each element once, so one element in two lists is checked and reported only once.
     */
    private fun ModelTagElement.getElementsWithDuplicatedIds(): List<ModelTagElement> =
        this.duplicateDescendants.values.flatten().distinct()

    private fun registerDuplicatedIdProblem(holder: ProblemsHolder, id: XmlAttribute, tagElement: ModelTagElement) {
        holder.registerProblem(id,
            StardustBundle.message("inspection.content.duplicated.id", tagElement.id),
            ProblemHighlightType.ERROR)
    }

    private fun ModelTagElement.checkItselfAndReportProblems(holder: ProblemsHolder, virtualFile: VirtualFile) {
        // Elements without a base XML element or without an id attribute are skipped entirely.
        val idAttribute = baseElement?.getAttribute("id") ?: return

        // The id is highlighted only when the element sits in the inspected file; a duplicate from
        // another file is reported at the include tag instead.
        if (this.containerFile == virtualFile) {
            registerDuplicatedIdProblem(holder, idAttribute, this)
        }

        // A null result, meaning the attribute has no value element, stops before any include
        // checks; these run only outside unit-test mode.
        val hasNavigationUsages = idAttribute.hasNavigationUsages() ?: return
        if (!ApplicationManager.getApplication().isUnitTestMode) {
            checkAndReportIncludeIdProblem(holder, virtualFile, hasNavigationUsages)
        }
    }

    private fun ModelTagElement.checkAndReportIncludeIdProblem(holder: ProblemsHolder, virtualFile: VirtualFile, hasNavigationUsages: Boolean) {
        // Only include ancestors located in the inspected file are reported, so include tags
        // inside other included files are not flagged here.
        val includeElements = ancestors
                .filter { it.elementName == "include" }
                .filter { it.containerFile == virtualFile }
        includeElements.forEach { reportImportIdProblem(holder, this, it, hasNavigationUsages) }
    }

    private fun reportImportIdProblem(
            holder: ProblemsHolder,
            duplicated: ModelTagElement,
            includeElement: ModelTagElement,
            hasNavigationUsages: Boolean) {
        val baseTag = includeElement.baseElement ?: return
        holder.registerProblem(
            baseTag,
            StardustBundle.message("inspection.content.include.adds.duplicate.id", duplicated.id),
            ProblemHighlightType.ERROR,
            *listOfNotNull<LocalQuickFix>(
                if (hasNavigationUsages) null else WrapOriginElemenWithSnippet(duplicated.baseElement as XmlTag),
                ParametrizeIncludedElementIds(includeElement))
                .toTypedArray())
    }

    // Whether the id is referenced from an element-id attribute; null if the attribute has no value element
    private fun XmlAttribute.hasNavigationUsages(): Boolean? {
        val valueElement = valueElement ?: return null
        val attributesWithUsages = valueElement.getUsagesFinder().getUsagesInAttributes()
        return attributesWithUsages.any { it.name == "element-id" }
    }

    // Attributes that contain valid usages found by the rename refactoring
    private fun RenameRefactoring.getUsagesInAttributes(): List<XmlAttribute> =
            findUsages().filter { it.isValid }.map {
                // Usages whose parent is not an XmlAttribute turn into null and are removed by
                // filterNotNull.
                it.element?.parent as? XmlAttribute
            }.filterNotNull().filter {
                it != this@getUsagesInAttributes
            }

    /**
     * Builds a rename to an empty name with comment search off and non-Java file search on; only
     * findUsages is called on it.
     */
    private fun XmlElement.getUsagesFinder(): RenameRefactoring =
            RefactoringFactory.getInstance(project).createRename(this, "", false, true)
}
