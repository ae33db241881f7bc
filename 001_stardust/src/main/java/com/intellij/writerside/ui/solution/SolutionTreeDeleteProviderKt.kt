/*
 * Returns the first selected product node in a data context as an InstanceNode, or null when
 * nothing is selected.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.actionSystem.DataContext

internal fun DataContext.getSelectedInstanceNode(): InstanceNode? {
    val selectedNodes = getData(ISolutionTree.DATA_KEY_SELECTED_PRODUCT_NODES)

    return selectedNodes?.firstOrNull() as InstanceNode?
}
