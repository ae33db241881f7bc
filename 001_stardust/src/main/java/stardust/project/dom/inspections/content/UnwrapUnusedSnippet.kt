package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

/**
 * Outside a library a snippet that nothing includes is only a wrapper: the fix replaces the snippet
 * tag by its content, so the text stays in the topic and the wrapper goes.
 */
internal class UnwrapUnusedSnippet(private val tag: XmlTag) : LocalQuickFix {
    override fun getName(): String {
        return StardustBundle.message("inspection.fix.unwrap.unused.snippet")
    }

    override fun getFamilyName(): String {
        return name
    }

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        if (!tag.isValid) return
        val file = tag.containingFile ?: return
        val documentManager = PsiDocumentManager.getInstance(project)
        val document = documentManager.getDocument(file) ?: return
        ApplicationManager.getApplication().runWriteAction {
            val range = tag.textRange
            // The content keeps its own lines; only the blank space next to the removed start and
            // end tags goes, e.g. "<snippet id="s">\n  <p>Text</p>\n</snippet>" becomes
            // "<p>Text</p>". An empty snippet is removed entirely.
            val content = tag.value.text.trim()
            documentManager.doPostponedOperationsAndUnblockDocument(document)
            document.replaceString(range.startOffset, range.endOffset, content)
            documentManager.commitDocument(document)
        }
    }
}
