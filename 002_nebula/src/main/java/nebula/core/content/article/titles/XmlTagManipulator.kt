/*
 * Edits a property stored as a child tag by working on the tag's text. Regexes strip or rewrite
 * the matching tags, and the result is compiled as XML or Markdown depending on the article format
 * before it replaces the old element.
 */
package nebula.core.content.article.titles

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import java.text.MessageFormat

internal class XmlTagManipulator(override val psi: PsiElement, private val name: String, private val product: String?, private val xmlBased: Boolean) : ArticlePropertyManipulator {
    override fun delete() {
        // Instance-specific copies are removed first, then the universal tag; if nothing else is
        // left, the element is deleted outright instead of being replaced.
        val withoutInstanceTags = psi.text.replace(name.toInstanceSpecificRegex(), "")
        val newContent = withoutInstanceTags.replace(name.toUniversalTagRegex(), "").trim()
        // Unchanged text means no tag matched, so the element is left as it is.
        if (newContent == psi.text) return
        if (newContent.isNotBlank()) {
            val newPsi: PsiElement? = if (xmlBased) {
                compileXmlTag(project = psi.project, xmlTagWithContent = newContent)
            } else {
                compileMarkdownContent(project = psi.project, xmlContent = newContent)
            }
            if (newPsi != null) psi.replace(newPsi)
        } else {
            psi.delete()
        }
    }

    override fun setValue(value: String) {
        // The new tag text is inserted literally, so '$' and '\' in it must not be read as group references
        val newContent = if (product == null) {
            // With no product, the universal tag is rewritten, so name "title" with value "A & B"
            // gives <title>A &amp; B</title>.
            psi.text.replace(
                regex = name.toUniversalTagRegex(),
                replacement = Regex.escapeReplacement(MessageFormat.format("<{0}>{1}</{0}>\n", name, StringUtil.escapeXmlEntities(value)).trim())
            )
        } else {
            psi.text.replace(
                regex = name.toInstanceSpecificRegex(),
                replacement = Regex.escapeReplacement(MessageFormat.format("<{0} instance=\"{1}\">{2}</{0}>\n", name, product, StringUtil.escapeXmlEntities(value)).trim())
            )
        }
        if (newContent == psi.text) return
        val newPsi: PsiElement? = if (xmlBased) {
            compileXmlTag(project = psi.project, xmlTagWithContent = newContent)
        } else {
            compileMarkdownContent(project = psi.project, xmlContent = newContent)
        }
        // If compiling yields null, the old element is kept unchanged.
        if (newPsi != null) psi.replace(newPsi)
    }
}
