/*
 * Builds a HelpToc from the product profile. createEntities flattens the whole element tree into
 * page records, and the top-level list keeps ids of the profile's visible direct children.
 */
package nebula.core.config.toc

import nebula.core.compiler.GenerationInput
import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelTagElement

class HelpTocBuilder(
    val generationInput: GenerationInput,
    val idProvider: HelpTocIdProvider,
    val productProfile: ProductProfile
) {
    companion object {
        internal fun ModelTagElement.isVisibleInHelpToc(): Boolean {
            // An element is hidden when draft or hidden is the exact string "true", or when it has
            // any ref property.
            return "true" != this.getProperty("draft") &&
                    "true" != this.getProperty(HelpToc.HIDDEN) && !this.hasProperty("ref")
        }
    }

    fun createHelpToc(): HelpToc {
        val helpTocEntities = HelpTocEntities(createEntities())
        val topLevelTocEntries = this.productProfile.childElementsAsList
            .asSequence()
            .filter { it.isVisibleInHelpToc() }
            .map { idProvider.getIdOfElement(it) }
            .toList()
        return HelpToc(helpTocEntities, topLevelTocEntries)
    }
}
