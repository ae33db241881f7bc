/*
 * Creates a missing property as an XML tag inside Markdown, placing it before the next
 * non-whitespace sibling of the element that the named property's manipulator reports.
 */
package nebula.core.content.article.titles

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import java.text.MessageFormat
import nebula.core.content.article.Article

class EmptyXmlTagInMarkdownManipulator(
    private val root: PsiElement,
    private val name: String,
    private val product: String?,
    private val article: Article
) : ArticlePropertyManipulator {

    override fun delete() {

    }

    override fun setValue(value: String) {
        // Only the value is escaped: "A & B" is written as A &amp; B, while the name goes in as
        // given.
        val newTagText = if (product != null) {
            MessageFormat.format(xmlInstanceSpecificPropertyFormat, name, product, StringUtil.escapeXmlEntities(value))
        } else {
            MessageFormat.format(xmlPropertyFormat, name, StringUtil.escapeXmlEntities(value))
        }

        val psi = article.propertyHelper.findPropertyManipulator(name).psi
        val anchor = psi?.getNextSiblingIgnoringWhitespaces()
        val newText = if (anchor == null) newTagText else "\n$newTagText"
        val project = root.project
        val newPsi = compileXmlTag(project, newText)
        // With a null anchor addBefore appends the tag at the end of root; a newline is then added
        // after it.
        val element = root.addBefore(newPsi, anchor)
        if (element != null) {
            addNewLineAfter(element)
        }
    }

    override val psi: PsiElement? get() {
        return root.navigationElement
    }

}
