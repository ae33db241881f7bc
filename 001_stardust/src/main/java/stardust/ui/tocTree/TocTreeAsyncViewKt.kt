/*
 * Names the action place under which the TOC tree popup is registered.
 */
@file:JvmName("TocTreeAsyncViewKt")

package stardust.ui.tocTree

const val POPUP_PLACE = "WRS_TOC_TREE_POPUP"
