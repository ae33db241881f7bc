/*
 * Caches a DomElement and rebuilds it through init whenever the cached value is null or no longer
 * valid. Validity is checked through readActionIfNeeded.
 */
package stardust.project

import com.intellij.util.xml.DomElement
import nebula.util.readActionIfNeeded

/**
 * Data structure for caching [DomElement]s and revalidating them after changes to the underlying PSI.
 */
class DomElementPointer<T : DomElement>(
    initialValue: T? = null,
    private val init: () -> T?,
    private val onRevalidated: (T) -> Unit = { _ -> }
) {
    private var _cachedValue = initialValue

    companion object {
        private fun <T : DomElement> takeIfValid(value: T?) =
            value?.takeIf { readActionIfNeeded { it.isValid } }
    }

    fun isValid() =
        takeIfValid(_cachedValue) != null

    fun dereference(): T? =
        takeIfValid(_cachedValue)
            ?: revalidate()

    // This always calls init, even when the cached value is still valid. A null result clears the
    // cache and skips onRevalidated.
    fun revalidate(): T? {
        _cachedValue = init()
        _cachedValue?.let { onRevalidated(it) }
        return _cachedValue
    }
}
