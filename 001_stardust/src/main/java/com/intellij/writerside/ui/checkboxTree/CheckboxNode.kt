/*
 * Defines a tree node whose checked value is three-valued: true, false or null. checkboxState maps
 * it to the checkbox state that the renderer draws.
 */
package com.intellij.writerside.ui.checkboxTree

import com.intellij.util.ui.ThreeStateCheckBox
import java.util.Enumeration
import javax.swing.tree.TreeNode

interface CheckboxNode<T> : TreeNode {
    /**
     * Used in [CheckboxNodeRenderer]
     * @see checkboxState
     */
    var checked: Boolean?

    val value: T

    override fun getChildAt(childIndex: Int): CheckboxNode<T>

    override fun children(): Enumeration<out CheckboxNode<T>>

    /**
     * A null checked value falls through to DONT_CARE, which is how a partly checked parent is
     * shown.
     */
    fun checkboxState() = when {
        checked == true -> ThreeStateCheckBox.State.SELECTED
        checked == false -> ThreeStateCheckBox.State.NOT_SELECTED
        else -> ThreeStateCheckBox.State.DONT_CARE
    }
}
