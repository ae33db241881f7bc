/*
 * Collects, for each topic element, a pair of a relative path and the topic's flat XML text. The
 * path mirrors where the topic sits in the product's table of contents. extractAndStoreData finds
 * the TOC element whose topic equals the element's container file name, builds folder segments
 * from that element's TOC ancestors, and stores the pair through the base collector, which is
 * keyed by COLLECTOR_KEY. Topics that no TOC element references are skipped. Results go into a
 * HashSet, so a pair that is equal to one already stored is kept only once.
 */
package nebula.core.compiler.renderer.article

import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Pair
import java.nio.file.Path
import java.util.HashSet
import nebula.core.compiler.GenerationInput
import nebula.core.compiler.renderer.AbstractRenderer
import nebula.core.compiler.renderer.BuildDataCollector
import nebula.core.config.product.ProductProfile
import nebula.core.config.product.TocElement
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelTagElement
import nebula.util.SdsUtil

class FlatXmlCollector(renderer: AbstractRenderer) : BuildDataCollector<Pair<Path, String>>(renderer) {
    override fun dataStorageFactory(): MutableCollection<Pair<Path, String>> {
        return HashSet<Pair<Path, String>>()
    }

    override fun acceptsElement(element: ModelBaseElement<*>): Boolean {
        return element is ModelTagElement && element.elementName == "topic"
    }

    override fun extractAndStoreData(element: ModelBaseElement<*>) {
        val currentProduct: ProductProfile = renderer.getProductProfile()
        val currentFileName = element.getContainerFile().name
        // Takes the first matching TOC element in descendant order, so later TOC entries that
        // point to the same file are ignored.
        val currentTocElement: TocElement? = currentProduct.getDescendantElementsAsList()
            .filterIsInstance<TocElement>()
            .firstOrNull { el -> el.getTopic() == currentFileName }

        if (currentTocElement == null) return
        val fullPath = computePath(currentTocElement, currentFileName)
        store(
            Pair.create(
                fullPath,
                (element as ModelTagElement).adaptForFlatXml()
            )
        )
    }

    private fun computePath(tocElement: TocElement, currentFileName: String): Path {
        val parentSegments = tocElement.getAncestors()
            .filterIsInstance<TocElement>()
            .map { getTitleForTOC(it) ?: it.getId() }
        val titleForTOC = getTitleForTOC(tocElement)
        // A TOC element with children gets a folder of its own. For example, ancestors A and B
        // plus a parent titled C for x.topic give A/B/C/x.topic, while a leaf gives A/B/x.topic. A
        // null title adds no folder.
        val ownSegment = if (!tocElement.getChildren().isEmpty()) titleForTOC else null
        return pathFromSegments(parentSegments, ownSegment).resolve(currentFileName)
    }

    private fun getTitleForTOC(tocElement: TocElement): String? {
        val generationInput = renderer.generationInput
        return with(GenerationInput) { generationInput.getTitleForTOC(tocElement) }
    }

    override fun getCollectorKey(): Key<Pair<Path, String>> {
        return COLLECTOR_KEY
    }

    companion object {
        val COLLECTOR_KEY: Key<Pair<Path, String>> = Key.create(FlatXmlCollector::class.java.name)

        fun ModelTagElement.adaptForFlatXml(): String {
            val s = toXml(SdsUtil.DataType.XML_FLAT)
            // Removes every attribute named Ñ, together with the whitespace after it, from the
            // flat XML text.
            return s.replace(Regex("Ñ=\"([^\"]*)\"\\s*"), "")
        }

        /**
         * Same cleanup as adaptForFlatXml, but over the flat XML form that has no includes.
         */
        fun ModelTagElement.adaptForFlatXmlNoIncludes(): String {
            val s = toXml(SdsUtil.DataType.XML_FLAT_NO_INCLUDES)
            return s.replace(Regex("Ñ=\"([^\"]*)\"\\s*"), "")
        }
    }
}
