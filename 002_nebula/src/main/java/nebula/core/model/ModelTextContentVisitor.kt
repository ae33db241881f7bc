/*
 * A visitor that walks a model subtree and appends, in visit order, the raw text of text,
 * entity-reference and placeholder elements plus property values to one buffer, read back through
 * collectedText.
 */
package nebula.core.model

import com.intellij.openapi.progress.ProgressIndicatorProvider
import nebula.core.content.article.tags.Property

/**
 * Collects the text content so far
 */
open class ModelTextContentVisitor : RecursiveModelVisitorWithProcessCanceledCheck() {
    /**
     * The buffer is never cleared, so reusing one visitor appends to text from earlier traversals.
     */
    private val contentBuilder = StringBuilder()
    /**
     * Subclasses add their own text to the shared buffer through this hook.
     */
    protected fun appendContent(text: String) { contentBuilder.append(text) }
    val collectedText get() = contentBuilder.toString()

    override fun visitTextElement(element: ModelTextElement) {
        // Each visit checks for cancellation first, so a long traversal can be aborted with
        // ProcessCanceledException.
        ProgressIndicatorProvider.checkCanceled()
        contentBuilder.append(element.rawTextContent)
    }

    override fun visitEntityRefElement(element: ModelEntityRefElement) {
        ProgressIndicatorProvider.checkCanceled()
        appendContent(element.rawTextContent)
    }

    override fun visitPlaceholderElement(element: ModelPlaceholderElement) {
        ProgressIndicatorProvider.checkCanceled()
        appendContent(element.rawTextContent)
    }

    override fun visitProperty(element: Property) {
        ProgressIndicatorProvider.checkCanceled()
        contentBuilder.append(element.value)
    }
}
