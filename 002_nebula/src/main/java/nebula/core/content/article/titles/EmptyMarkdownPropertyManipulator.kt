/*
 * Stands in for a Markdown property that does not exist yet, so delete has nothing to remove and
 * setValue creates it.
 */
package nebula.core.content.article.titles

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.ui.EditorNotifications
import java.text.MessageFormat

class EmptyMarkdownPropertyManipulator(private val root: PsiElement) : ArticlePropertyManipulator {

    override fun delete() {

    }

    override fun setValue(value: String) {
        val newText = MessageFormat.format(mdPropertyFormat, value)
        val project = root.project
        val newPsi = compileMarkdownContent(project, newText)
        if (newPsi != null) {
            // A null anchor makes addAfter insert at the start of root, so "Intro" becomes the
            // header line # Intro at the top.
            root.addAfter(newPsi, null)
        }
        // Editor notifications are refreshed only for a non-blank value.
        if (!StringUtil.isEmptyOrSpaces(value)) {
            EditorNotifications.getInstance(root.project).updateNotifications(root.containingFile.virtualFile)
        }
    }

    override val psi: PsiElement? get() {
        return root.navigationElement
    }

}
