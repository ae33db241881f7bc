/*
 * Finds the TocElement a Toc tag starts from: the start-from attribute or, if absent, the owner
 * file's name, matched against topics.
 */
package nebula.core.content.article.tags

import nebula.core.config.product.TocElement

private val Toc.startFrom: String
    get() = getProperty("start-from") ?: owner.psiFile.name

val Toc.tocElement: TocElement?
    get() {
        // Yields null without a current product or descendant elements; the first TocElement with
        // a matching topic wins.
        val currentProduct = owner.helpSolution.currentProduct ?: return null
        return currentProduct.descendantElements?.values?.filterIsInstance<TocElement>()?.firstOrNull {
            it.topic == startFrom
        }
    }
