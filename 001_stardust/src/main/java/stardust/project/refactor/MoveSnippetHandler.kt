/*
 * Moves the `snippet` tag around the editor caret into another topic file and points references to
 * it at the new file. `invoke` finds the enclosing snippet, collects usages of its `id` attribute
 * value, and wraps the move in a consumer. In unit-test mode that consumer runs at once on the
 * topic named through `setTarget`; otherwise `MoveSnippetDialog` gets the candidates and the
 * consumer. The move runs as one write command, with separate branches for XML topic files and
 * Markdown files.
 */
package stardust.project.refactor

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlDocument
import com.intellij.psi.xml.XmlTag
import com.intellij.refactoring.RefactoringActionHandler
import com.intellij.refactoring.RefactoringFactory
import com.intellij.usageView.UsageInfo
import com.intellij.util.asSafely
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.jetbrains.annotations.TestOnly
import stardust.project.HelpSolution
import stardust.util.StardustBundle
import java.util.function.Consumer

class MoveSnippetHandler : RefactoringActionHandler {

    /**
     * Read only in unit-test mode, so `setTarget` must be called before `invoke` there, or reading
     * this lateinit field throws.
     */
    private lateinit var targetTopic: String
    override fun invoke(project: Project, editor: Editor?, file: PsiFile?, dataContext: DataContext?) {
        val product = HelpSolution.getInstance(project).currentProduct ?: return
        if (file == null || editor == null) return
        val snippet: XmlTag? = findSelectedSnippet(editor, file)
        snippet ?: return
        val referenceAttribute: XmlAttributeValue? = snippet.getAttribute("id")?.valueElement
        // Candidates are filtered by file name alone, so a file in another folder with the same
        // name as the current file is also left out.
        val targetCandidates = HelpSolution.getInstance(project).topicList().filter { it.file.name != file.name }
        val usages: List<UsageInfo> =
            referenceAttribute?.let { findUsages(project, it) }?.filter { it.element != referenceAttribute } ?: listOf()
        val consumer = Consumer<PsiFile> { psiFile ->
            performSnippetMoving(psiFile, snippet, usages)
        }
        // In tests the target topic is set up front instead of being chosen in the dialog
        if (ApplicationManager.getApplication().isUnitTestMode) {
            consumer.accept(
                product.helpModule?.psiFileFromVirtual(targetCandidates.first { it.file.name == targetTopic }.file) ?: return
            )
            return
        }
        val dialog: MoveSnippetDialog = MoveSnippetDialog.getInstance(project,
            targetCandidates,
            referenceAttribute,
            TopicData(null),
            usages,
            consumer
        )
        dialog.showAndApplyData()
    }

    private fun performSnippetMoving(psiFile: PsiFile, snippet: XmlTag, usages: List<UsageInfo>) {
        WriteCommandAction
            .writeCommandAction(psiFile.project)
            .withGlobalUndo()
            .withName(StardustBundle.message("MoveSnippetDialog.title"))
            .run<Throwable> {
                when (isMarkdown(psiFile)) {
                    false -> {
                        // Usages are changed only after a topic tag is found, so the target file
                        // is left unchanged when `getTopicTag` returns null.
                        val topicTag = getTopicTag(psiFile) ?: return@run
                        updateUsages(psiFile, usages)
                        // The snippet is added after the topic's last child tag and only then
                        // deleted from its source, so its content is in place before the source
                        // element goes away.
                        topicTag.addAfter(
                            snippet, PsiTreeUtil.getChildrenOfType(
                                topicTag, XmlTag::class.java
                            )?.last()
                        )
                        snippet.delete()
                    }

                    true -> {
                        updateUsages(psiFile, usages)
                        // For Markdown, a newline element is appended first so the snippet starts
                        // on its own line; if none can be built, nothing is inserted.
                        val newLine: PsiElement = compileNewLine(psiFile.project) ?: return@run
                        psiFile.addLastChild(newLine)
                        psiFile.addLastChild(snippet)
                        snippet.delete()
                    }
                }
            }
    }

    private fun PsiFile.addLastChild(newChild: PsiElement) {
        val lastChild = this.children.last()
        this.addAfter(
            newChild, lastChild
        )
    }

    /**
     * Parses a throwaway Markdown file made of a single newline and takes its first whitespace
     * element; returns null if the parse gives none.
     */
    private fun compileNewLine(project: Project): PsiElement? = PsiTreeUtil.findChildOfType(
        PsiFileFactory.getInstance(project).createFileFromText(
            "", MarkdownLanguage.INSTANCE, "\n"
        ), PsiWhiteSpace::class.java
    )

    /**
     * Uses `originalFile`, so a copy of a Markdown file also takes the Markdown branch.
     */
    private fun isMarkdown(psiFile: PsiFile) = psiFile.originalFile is MarkdownFile

    /**
     * For each usage whose parent is an XmlAttribute, sets `from` on the owning tag to the target
     * file name; for example, `from="a.topic"` becomes `from="b.topic"` when the target is
     * b.topic. Usages outside an attribute, or tags without `from`, are skipped.
     */
    private fun updateUsages(psiFile: PsiFile, usages: List<UsageInfo>) {
        usages.forEach { usageInfo ->
            val attribute = usageInfo.element?.parent?.asSafely<XmlAttribute>() ?: return@forEach
            attribute.parent?.getAttribute("from")?.let {
                it.setValue(psiFile.name)
            }
        }
    }

    /**
     * Walks up from the leaf at the caret through its parents to the nearest tag named `snippet`;
     * returns null when the caret is not inside one.
     */
    private fun findSelectedSnippet(editor: Editor, file: PsiFile): XmlTag? {
        editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
        var element: PsiElement? = file.findElementAt(editor.caretModel.offset)
        while (element != null) {
            if (element is XmlTag && element.name == "snippet") return element
            else element = element.parent
        }
        return null
    }

    /**
     * The element-based entry point does nothing; only the editor `invoke` moves a snippet.
     */
    override fun invoke(project: Project, elements: Array<out PsiElement>, dataContext: DataContext?) = Unit

    @TestOnly
    fun setTarget(newTarget: String) {
        targetTopic = newTarget
    }

    /**
     * Takes the file's first XmlDocument child, then the first of its child tags named `topic`.
     */
    private fun getTopicTag(psiFile: PsiFile): XmlTag? =
        PsiTreeUtil.getChildrenOfType(
            PsiTreeUtil.getChildrenOfType(
                psiFile, XmlDocument::class.java
            )?.first(),
            XmlTag::class.java
        )?.first { it.name == "topic" }

    /**
     * Builds a rename refactoring with an empty new name only to gather usages; the flags leave
     * comments out of the search and include non-Java files.
     */
    private fun findUsages(project: Project, element: PsiElement): Array<UsageInfo> = RefactoringFactory.getInstance(project)
        .createRename(element, "", false, true).findUsages()

}
