/*
 * Base for tree nodes that supply a display name, draw themselves into PresentationData and give a
 * sort weight. The search name follows the display name, and the tooltip is always null.
 */
package com.intellij.writerside.ui.checkboxTree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ui.SimpleTextAttributes

abstract class TreeNodePresentation {
    abstract fun getPresentableName(): String?
    fun getSearchName(): String? = getPresentableName()

    abstract fun render(
        presentationData: PresentationData,
        mainAttributes: SimpleTextAttributes?,
        commentAttributes: SimpleTextAttributes?
    )

    fun getTooltipText(): String? = null
    abstract fun getWeight(): Int
}
