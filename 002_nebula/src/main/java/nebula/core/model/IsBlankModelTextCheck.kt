/*
 * Walks a model element tree and reports whether it has no non-blank text. The flag is set once
 * any text, placeholder, entity reference or property value is non-blank, and after that further
 * elements are skipped.
 */
package nebula.core.model

import com.intellij.psi.xml.XmlTagChild
import nebula.core.content.article.tags.Property

open class IsBlankModelTextCheck: RecursiveModelVisitorWithProcessCanceledCheck() {
    private var myFoundNonBlankLeaf = false

    fun hasBlankTextContent(rootElement: ModelTagElement): Boolean {
        // This reset lets one instance be reused; without it, a stale true would make every later
        // tree look non-blank.
        myFoundNonBlankLeaf = false

        rootElement.accept(this)

        return !myFoundNonBlankLeaf
    }

    private fun visitModelTextRepresentation(element: ModelTextRepresentation) {
        if (!myFoundNonBlankLeaf) {
            myFoundNonBlankLeaf = !element.getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.ALL).isBlank()
        }
    }

    override fun <T : XmlTagChild> visitElement(element: ModelBaseXmlElement<T>) {
        // Stops the descent into children once the answer is known.
        if (myFoundNonBlankLeaf) return

        super.visitElement(element)
    }

    override fun visitProperty(element: Property) {
        if (!myFoundNonBlankLeaf) {
            myFoundNonBlankLeaf = !element.value.isBlank()
        }
    }

    override fun visitPlaceholderElement(element: ModelPlaceholderElement) = visitModelTextRepresentation(element)

    override fun visitTextElement(element: ModelTextElement) = visitModelTextRepresentation(element)

    override fun visitEntityRefElement(element: ModelEntityRefElement) = visitModelTextRepresentation(element)
}
