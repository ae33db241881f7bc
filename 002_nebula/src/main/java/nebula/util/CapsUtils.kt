package nebula.util

import com.ibm.icu.util.ULocale
import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelBaseXmlElement

fun CapsUtils.CapsModifier.capitalize(raw: String?, contextElement: ModelBaseXmlElement<*>): String {
    if (raw.isNullOrBlank()) {
        // Null collapses to an empty string, but a blank string is returned unchanged with its
        // whitespace.
        return raw ?: ""
    }

    // ASWRITTEN leaves text untouched, so no locale or ignore list is looked up.
    if (this == CapsUtils.CapsModifier.ASWRITTEN) {
        return raw
    }

    // Text inside "code" or "code-block" keeps its exact casing, whatever the modifier.
    if (parentPreventsCapitalization(contextElement)) {
        return raw
    }

    //from product or default
    val locale: ULocale = if (contextElement is ProductProfile) {
        contextElement.locale
    } else {
        // A profile supplies its own locale; other elements fall back to the solution's current
        // product, then to DEFAULT_LOCALE when either is null.
        contextElement.module.solution.currentProduct?.locale
    } ?: CapsUtils.DEFAULT_LOCALE
    // The ignore list comes from the element's module and is chosen per modifier.
    return CapsUtils.capitalizeByModifier(raw, this, locale, CapsUtils.getIgnoreList(contextElement.module.ignoreCapsList, this))
}

/**
 * Checks whether the parent element of the given [element] is a "code" or "code-block".
 *
 * The function safely performs parent lookup using `fastReadActionIfNeeded`.
 *
 * @param element the element being inspected
 * @return `true` if the parent is "code" or "code-block", otherwise `false`
 */
private fun parentPreventsCapitalization(element: ModelBaseXmlElement<*>): Boolean {
    val parentName = fastReadActionIfNeeded { element.parent?.elementName }

    return parentName == "code" || parentName == "code-block"
}
