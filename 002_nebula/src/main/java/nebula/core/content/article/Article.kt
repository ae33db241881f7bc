/*
 * Extension functions on Article that reach its Markdown PSI file, gather availability labels from
 * its model tree, and map a text offset to a model element. Offset lookup branches on whether the
 * article is XML-based. XML uses the root element's own offset search. Markdown maps the offset
 * through the transformed-markdown position mapping to a tag index, then searches the tree for the
 * element carrying that index.
 */
package nebula.core.content.article

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import nebula.core.content.article.tags.CommercialLabelHolder
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelTagElement
import nebula.util.readActionIfNeeded
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile

/**
 * Extension to get [com.intellij.psi.PsiFile] for current [nebula.core.content.article.Article]
 * If article is markdown, return a simple psi for the file.
 *
 * @return [MarkdownFile] if the file extension is md. Otherwise, the returned value is null.
 */
fun Article.getMarkdownPsiFile(): MarkdownFile? =
    containerFile
        ?.takeIf { it.extension == "md" }
        ?.let { psiManager().findFile(it) as? MarkdownFile }

private fun Article.psiManager() = PsiManager.getInstance(helpSolution.ideaProject)

fun Article.getLabels(): List<String> {
    // An article without a root has no labels, so an empty list is returned rather than null.
    val rootElement = root ?: return emptyList()

    val fromChildren = rootElement.declaredDescendantElements
        .filterIsInstance<CommercialLabelHolder>()
        .mapNotNull { it.availability }
        .toSet()

    val fromRoot = (rootElement as? CommercialLabelHolder)?.availability
    // The root's availability is added to the descendants' set, so duplicates collapse; for
    // example, children {A, B} plus root A give [A, B].
    val merged = fromRoot?.let { fromChildren + it } ?: fromChildren

    return merged.toList()
}

fun Article.findIdByOffset(offset: Int): ModelBaseElement<out PsiElement>? {
    return if (isXmlBased) {
        findElementByOffsetXml(offset)
    } else {
        findElementByOffsetMd(offset)
    }
}

private fun Article.findElementByOffsetXml(offset: Int): ModelBaseElement<*>? {
    val rootElement = root ?: return null
    return rootElement.findElementByOffset(offset)
}

private fun Article.findElementByOffsetMd(offset: Int): ModelTagElement? {
    val originalMarkdown = root?.baseElement?.let { root ->
        TransformedMarkdown.findOriginalMarkdown(root)
    }

    val positionMapping = originalMarkdown?.positionMapping

    // Only the first index matching the offset is used; a missing mapping or no match leaves this
    // null.
    val tagIndex = positionMapping?.findIndexesByOffset(offset)?.firstOrNull()

    val rootElement = root

    // The tree search goes through readActionIfNeeded and yields null when no index was found,
    // otherwise the first element whose property under the fixed key equals the index.
    return readActionIfNeeded { tagIndex?.let { idx -> rootElement?.findFirstElementByPredicate { it.getProperty("\u00d1") == idx } } }
}
