/*
 * Edits a property stored as an attribute on the article's root tag, passing delete and setValue
 * straight to the XmlAttribute.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlAttribute

internal class XmlAttributeManipulator(private val attribute: XmlAttribute) : ArticlePropertyManipulator {
    override val psi: PsiElement?
        get() = attribute.navigationElement

    override fun delete() = attribute.delete()

    override fun setValue(value: String) = attribute.setValue(value)
}
