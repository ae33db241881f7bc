/*
 * Stands in for a missing XML attribute: setValue creates it on the article's root tag and does
 * nothing when the article has no root or base element.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement
import nebula.core.content.article.Article

class EmptyXmlAttributeManipulator(private val article: Article, private val name: String) : ArticlePropertyManipulator {

    override fun delete() {
        return
    }

    override fun setValue(value: String) {
        article.root?.baseElement?.setAttribute(name, value)
    }

    override val psi: PsiElement? get() {
        return article.root?.baseElement
    }

}
