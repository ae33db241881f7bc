/*
 * Reports Markdown identifiers that are declared more than once in an article, and offers each
 * occurrence a fix that gives it a fresh id. The visitor passes each Markdown file to
 * reportDuplicatedIdentifiers. That method looks up the article and gets the declarations grouped
 * by name from collectMarkdownIdentifiers. For every name with two or more elements, it registers
 * one error per element, and each error carries a quick fix with a unique id that was worked out
 * in advance.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.content.article.Article
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeaderContent
import stardust.util.StardustBundle
import stardust.util.adjustToHeaderIfPossible

internal class MarkdownDuplicatedIdentifierInspection : LocalInspectionTool() {
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
        override fun visitFile(file: PsiFile) {
            (file as? MarkdownFile)?.let {
                reportDuplicatedIdentifiers(it, holder)
            }
        }
    }

    private fun reportDuplicatedIdentifiers(file: MarkdownFile, holder: ProblemsHolder) {
        val project = file.project
        project.withNebula {
            // Files that belong to no article are skipped, and no problems are reported for them.
            val article = it.findArticleForPsiElement(file) ?: return@withNebula
            val identifiers = collectMarkdownIdentifiers(article, file)
            // The set starts with every declared name, so generated ids avoid both the existing
            // ids and any ids already handed out earlier in this pass.
            val takenIds = identifiers.keys.toMutableSet()
            identifiers.forEach { (name, psiElements) ->
                if (psiElements.size > 1) {
                    psiElements.forEach {
                        // Every occurrence gets its own suggestion, the first one included; for
                        // two declarations of "intro", the fixes offer "intro_1" and then
                        // "intro_2".
                        val newID = generateUniqueId(name, takenIds).also { id -> takenIds.add(id) }
                        registerDuplicatedIdentifier(holder, it, name, newID)
                    }
                }
            }
        }
    }

    /**
     * Maps each declaration's start offset back to a PSI element in the file and groups the
     * elements by identifier name. Declarations with no element at their offset are dropped, and a
     * missing root, original Markdown or repository gives an empty map.
     */
    private fun collectMarkdownIdentifiers(article: Article, file: MarkdownFile): Map<String, Collection<PsiElement>> {
        val original = article.root?.baseElement
        if (original is XmlTag) {
            return TransformedMarkdown.findOriginalMarkdown(original)?.identifierRepository?.getDeclarations()?.asSequence()
                ?.mapNotNull {
                    val element = file.findElementAt(it.range.startOffset) ?: return@mapNotNull null
                    (if (it.isSynthetic) element.adjustToHeaderIfPossible() else element) to it.name
                }?.groupBy({ it.second }, { it.first }) ?: emptyMap()
        } else {
            return emptyMap()
        }
    }

    private fun registerDuplicatedIdentifier(holder: ProblemsHolder, element: PsiElement, name: String, newID: String) {
        // Header content gets the brace-editing fix; any other element gets the fix that replaces
        // the whole element.
        if (element is MarkdownHeaderContent) {
            holder.registerProblem(
                element,
                StardustBundle.message("inspection.content.duplicated.id", name),
                ProblemHighlightType.ERROR,
                createHeaderIdQuickFix(element, newID)
            )
        } else {
            holder.registerProblem(
                element,
                StardustBundle.message("inspection.content.duplicated.id", name),
                ProblemHighlightType.ERROR,
                createIdQuickFix(element, newID)
            )
        }
    }

    private fun createIdQuickFix(element: PsiElement, newID: String): LocalQuickFix = object : LocalQuickFix {
        override fun getFamilyName(): String {
            return StardustBundle.message("inspection.content.duplicated.id.quickfix")
        }

        override fun getName(): String {
            return StardustBundle.message("inspection.content.duplicated.id.quickfix")
        }

        override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
            // Parses the new id on its own as Markdown and puts the first PSI node of the result
            // in place of the flagged element; nothing changes if parsing yields no node.
            val newElement = compileNewPsiFromContent(project, newID)
            newElement?.let { element.replace(it) }
        }
    }

    private fun createHeaderIdQuickFix(element: PsiElement, newID: String): LocalQuickFix = object : LocalQuickFix {
        override fun getFamilyName(): String {
            return StardustBundle.message("inspection.content.duplicated.header.quickfix")
        }

        override fun getName(): String {
            return StardustBundle.message("inspection.content.duplicated.header.quickfix")
        }

        override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
            val currentText = element.text
            // {some} -> {some id="newID"}
            val regex = Regex("(?<=\\{)([^}]*)") // 使用正向后行断言来捕获 { 之后的部分
            val result = regex.find(currentText)
            val replaceTarget = result?.value
            // For "Intro {.cls}" the match is ".cls", so the text becomes "Intro {.cls
            // id="intro_1"}"; with no brace at all, "Intro" becomes "Intro {id="intro_1"}".
            val newText: String = if (result == null) {
                "$currentText {id=\"$newID\"}"
            } else {
                currentText.replaceRange(result.range, "$replaceTarget id=\"$newID\"")
            }
            val newElement = compileNewPsiFromContent(project, newText)
            if (newElement != null) {
                element.replace(newElement)
            }
        }
    }

    /**
     * Builds a nameless in-memory Markdown file from the text and returns its first child, or null
     * when the file has none.
     */
    fun compileNewPsiFromContent(project: Project, content: String): PsiElement? {
        return PsiFileFactory.getInstance(project).createFileFromText("", MarkdownLanguage, content).firstChild
    }

    /**
     * Tries the name itself first, then name_1, name_2 and so on, until it finds one that is not
     * in the set; adding the result to the set is left to the caller.
     */
    private fun generateUniqueId(name: String, existingIds: Set<String>): String {
        var newId = name
        var counter = 1
        while (newId in existingIds) {
            newId = "${name}_$counter"
            counter++
        }
        return newId
    }

}
