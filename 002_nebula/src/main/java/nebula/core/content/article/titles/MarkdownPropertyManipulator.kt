/*
 * Edits an article property stored as a Markdown comment line. setValue rebuilds the line from the
 * property name and the new value, parses it as a Markdown link definition, and swaps it in for
 * the old element, while delete removes the element.
 */
package nebula.core.content.article.titles

import com.intellij.psi.PsiElement
import org.intellij.plugins.markdown.lang.MarkdownLanguage
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDefinition
import java.text.MessageFormat

internal class MarkdownPropertyManipulator(private val mdProperty: PsiElement, private val name: String) : ArticlePropertyManipulator {

    override val psi: PsiElement?
        get() = mdProperty.navigationElement

    override fun delete() = mdProperty.delete()

    override fun setValue(value: String) {
        // MessageFormat puts name in {0} and value in {1}, so name "title" with value "Intro"
        // gives "[//]: # (title: Intro)", and trim drops the trailing newline.
        val newContent = MessageFormat.format("[//]: # ({0}: {1})\n", name, value).trim()
        // If parsing yields no MarkdownLinkDefinition, an IllegalArgumentException is thrown and
        // the old element stays in place.
        val newPsi = compileNewPsiFromContent(
            project = mdProperty.project,
            language = MarkdownLanguage.INSTANCE,
            content = newContent,
            clazz = MarkdownLinkDefinition::class.java
        ) ?: throw IllegalArgumentException("Cannot parse $newContent, MarkdownLinkDefinition expected")
        mdProperty.replace(newPsi)
    }
}
