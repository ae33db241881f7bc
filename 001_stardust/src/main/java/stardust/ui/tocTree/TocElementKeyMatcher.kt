/*
 * A predicate over TocElementKey, produced by the key's own matcher factories.
 */
package stardust.ui.tocTree

interface TocElementKeyMatcher {
    fun matches(that: TocElementKey): Boolean
}
