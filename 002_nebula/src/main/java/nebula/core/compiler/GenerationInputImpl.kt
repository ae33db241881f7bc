package nebula.core.compiler

import nebula.core.content.article.tags.LabelUsage
import nebula.util.readActionIfNeeded

/**
 * The ids of the labels that the product's topics name in their own primary-label and
 * secondary-label tags. Usages without a ref are skipped; an input without a product or module
 * gives an empty set.
 */
fun GenerationInputImpl.collectHardcodedLabels(): Set<String> {
    val product = productId?.let { id -> helpModule?.getProductById(id) } ?: return emptySet()
    return readActionIfNeeded {
        articles
            .mapNotNull { it.getRoot(product) }
            .flatMap { it.getDescendantElementsByType(LabelUsage::class.java) }
            .mapNotNullTo(sortedSetOf<String>()) { it.ref }
    }
}
