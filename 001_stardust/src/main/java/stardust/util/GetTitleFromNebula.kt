/*
 * Finds a title for a TOC tree element through the Nebula solution. It first looks the element's
 * XML tag up in the current product. If that fails, it falls back to the product whose id matches
 * the element's parent product owner. It returns null when the element is invalid or no product
 * yields a match.
 */
package stardust.util

import com.intellij.writerside.nebula.services.withNebula
import nebula.core.config.product.TocElement
import nebula.core.config.product.getTreeNodeName
import nebula.util.readActionIfNeeded

fun stardust.project.dom.config.items.trees.TocElement.getTitleFromNebula(forToc: Boolean): TocElement.NebulaTitle? {
    if (!this.isValid) return null

    // The owner id is read here, inside a read action if needed, and later matched against the ids
    // of the module's products.
    val parentProductId = readActionIfNeeded { parentProduct.ownerId }
    val project = project

    return project.withNebula { solution ->
        val currentProduct = solution.currentProduct
        val tocElementInCurrentProduct = currentProduct.findTocByPsi(xmlTag)

        if (tocElementInCurrentProduct != null) {
            return@withNebula tocElementInCurrentProduct.getTreeNodeName(currentProduct, forToc)
        }

        val parentProduct = solution.currentModule
            .productList()
            .find { it.id == parentProductId } ?: return@withNebula null

        // The current product was already searched above, so a repeat lookup would find nothing
        // new.
        if (parentProduct == currentProduct) {
            return@withNebula null
        }

        val tocElementInParentProduct = parentProduct.findTocByPsi(
            xmlTag,
        )

        return@withNebula tocElementInParentProduct?.getTreeNodeName(parentProduct, forToc)
    }
}
