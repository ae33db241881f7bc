/*
 * Rewrites a Markdown title heading by replacing the element with a newly compiled header, or
 * deletes it.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement

internal class MarkdownSpecificTitleManipulator(private val mdProperty: PsiElement) : ArticlePropertyManipulator {

    override val psi: PsiElement?
        get() = mdProperty.navigationElement

    override fun delete() = mdProperty.delete()

    override fun setValue(value: String) {
        // The value is prefixed with "# ", so "Intro" becomes the level-one heading "# Intro".
        val newPsi = compileMarkdownHeader(
            project = mdProperty.project,
            headerText = "# $value"
        )
        mdProperty.replace(newPsi)
    }
}
