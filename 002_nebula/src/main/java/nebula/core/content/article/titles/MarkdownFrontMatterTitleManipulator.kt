/*
 * Edits a setext title. A plain heading is rewritten over an === underline. A front-matter entry
 * keeps its key before the colon and ends with ---, and its preceding sibling is removed on
 * delete.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement

class MarkdownFrontMatterTitleManipulator(private val mdProperty: PsiElement, private val withName: Boolean = false): ArticlePropertyManipulator {

    override val psi: PsiElement?
        get() = mdProperty.navigationElement

    override fun delete() {
        if (withName) {
            mdProperty.getPrevSiblingIgnoringWhitespaces()?.delete()
        }
        mdProperty.delete()
    }

    override fun setValue(value: String) {
        val newContent = (if (withName) "${mdFrontMatterPropNamePattern.toRegex().find(mdProperty.text)?.value}: $value\n---" else "$value\n===")

        // If the content fails to compile, the element stays unchanged.
        val newPsi = compileMarkdownContent(mdProperty.project, newContent) ?: return
        mdProperty.replace(newPsi)
    }
}
