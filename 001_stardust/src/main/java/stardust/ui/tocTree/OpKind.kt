/*
 * Lists two TOC tree operation kinds: EXPAND and SELECT.
 */
package stardust.ui.tocTree

internal enum class OpKind { EXPAND, SELECT }
