package stardust.ui.tocTree

import nebula.core.config.product.TocElement

/**
 * Cached data of a [TocElement].
 *
 * @param [title] cached title of the element itself.
 * @param [isIncluded] whether the element is included in the TOC.
 * @param [hash] hash of the element.
 * */
data class TocElementDescriptor(var title: TocElement.NebulaTitle, val isIncluded: Boolean, val hash: Int)
