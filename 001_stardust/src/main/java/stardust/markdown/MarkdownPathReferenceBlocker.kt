/*
 * Supplies the start offset for path references. Link destinations in Writerside Markdown topics
 * whose text contains variable references get DONT_CREATE_PATH_REFERENCES. Every other element
 * keeps the offset it was given.
 */
package stardust.markdown

import com.intellij.openapi.paths.DynamicContextProvider
import com.intellij.psi.PsiElement
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import stardust.project.dom.shared.ValueUtils

// Offset that makes the provider create no path references
private const val DONT_CREATE_PATH_REFERENCES = -1

internal class MarkdownPathReferenceBlocker : DynamicContextProvider {

    override fun getOffset(element: PsiElement, offset: Int, elementText: String): Int {
        return when {
            isLinkdestinationWithVariable(element, elementText) -> DONT_CREATE_PATH_REFERENCES
            else -> offset
        }
    }

    /**
     * The cheap type checks run first, so the topic-folder lookup and the variable scan happen
     * only for link destinations inside Markdown files.
     */
    private fun isLinkdestinationWithVariable(element: PsiElement, elementText: String): Boolean {
        return (
            element is MarkdownLinkDestination &&
            element.containingFile is MarkdownFile &&
            element.containingFile.isWritersideTopicFile()
        ) &&
        ValueUtils.hasVariableReferences(elementText)
    }
}
