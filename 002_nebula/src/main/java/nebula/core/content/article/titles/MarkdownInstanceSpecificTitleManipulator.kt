/*
 * Edits an instance-specific level-one ATX title, replacing the heading with a freshly compiled "#
 * value" header.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement

class MarkdownInstanceSpecificTitleManipulator(private val mdProperty: PsiElement): ArticlePropertyManipulator {

    override val psi: PsiElement?
        get() = mdProperty.navigationElement

    override fun delete() {
        if (!mdProperty.text.contains("instance=")) {
            // Without an inline instance attribute, the attribute lives in the following
            // paragraph, so that paragraph is deleted as well.
            mdProperty.getNextSiblingIgnoringWhitespaces()?.delete()
        }
        mdProperty.delete()
    }

    override fun setValue(value: String) {
        val newPsi = compileMarkdownHeader(mdProperty.project, "# $value")
        mdProperty.replace(newPsi)
    }
}
