/*
 * Draws each row of the checkbox tree as one reused panel, with a ThreeStateCheckBox on the left
 * and a NodeRenderer for the icon and text. The tree calls getTreeCellRendererComponent for every
 * row. That call resets every property it touches and fills the panel from the node. The
 * accessible context is built lazily. It presents the checkbox under the text renderer's name.
 */
package com.intellij.writerside.ui.checkboxTree

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.NodeRenderer
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.ui.CellRendererPanel
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.ThreeStateCheckBox
import com.intellij.util.ui.accessibility.AccessibleContextDelegateWithContextMenu
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.Graphics
import javax.accessibility.AccessibleContext
import javax.accessibility.AccessibleRole
import javax.swing.JTree
import javax.swing.tree.TreeCellRenderer

/**
 * Responsible for rendering checkbox state and delegating to [NodeRenderer]
 * @see NodeRenderer
 */
internal class CheckboxNodeRenderer : CellRendererPanel(), TreeCellRenderer {
    private val checkBox = ThreeStateCheckBox()
    private val textRenderer: NodeRenderer = NodeRenderer()

    init {
        buildLayout()
    }

    private fun buildLayout() {
        layout = BorderLayout()
        add(checkBox, BorderLayout.WEST)
        add(textRenderer, BorderLayout.CENTER)
    }

    /**
     * One panel instance serves all rows. Every visual property is set on each call, so nothing
     * carries over from the previous row.
     */
    override fun getTreeCellRendererComponent(
        tree: JTree,
        value: Any,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean,
    ): Component {
        // The renderer requires a MultiRootCheckboxTree; any other JTree makes this cast throw.
        tree as MultiRootCheckboxTree<*>
        background = null
        setSelected(selected)
        textRenderer.apply {
            isOpaque = false
            toolTipText = null
        }
        // PathNode values render themselves into a PresentationData. Its icon and colored
        // fragments are copied into the cleared text renderer. Regular attributes are passed as
        // the first style and grayed attributes as the second. Other values use NodeRenderer's own
        // rendering.
        if (value is PathNode) {
            textRenderer.clear()
            val p = PresentationData()
            value.render(p, SimpleTextAttributes.REGULAR_ATTRIBUTES, SimpleTextAttributes.GRAYED_ATTRIBUTES)
            textRenderer.icon = p.getIcon(false)
            p.coloredText.forEach { textRenderer.append(it.text, it.attributes) }
        } else {
            textRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
        }

        checkBox.apply {
            background = null
            isOpaque = false
        }

        val node = value as? CheckboxNode<*>
        // A checkbox is shown only when the tree has checkboxes enabled and the value is a
        // CheckboxNode. Otherwise it is hidden, unchecked and disabled, but it still remains in
        // the layout.
        if (tree.isShowingCheckboxes && node != null) {
            checkBox.apply {
                isVisible = true
                state = node.checkboxState()
                isEnabled = true
            }
        } else {
            checkBox.apply {
                isVisible = false
                state = ThreeStateCheckBox.State.NOT_SELECTED
                isEnabled = false
            }
        }
        return this
    }

    /**
     * The context is created on first request and then reused. It delegates to the checkbox's
     * context, with the panel's parent reported as its parent.
     */
    override fun getAccessibleContext(): AccessibleContext {
        if (this.accessibleContext == null) {
            val accessibleContext = checkBox.accessibleContext
            this.accessibleContext = object : AccessibleContextDelegateWithContextMenu(accessibleContext) {
                override fun doShowContextMenu() {
                    ActionManager.getInstance().tryToExecute(
                        ActionManager.getInstance().getAction("ShowPopupMenu"), null, null, null, true,
                    )
                }

                override fun getDelegateParent(): Container {
                    return this@CheckboxNodeRenderer.getParent()
                }

                // The name is copied from the text renderer on every query, so screen readers hear
                // the current row's text.
                override fun getAccessibleName(): String? {
                    val accessibleNameText = textRenderer.accessibleContext.accessibleName
                    checkBox.accessibleContext.setAccessibleName(accessibleNameText)
                    return checkBox.accessibleContext.accessibleName
                }

                override fun getAccessibleRole(): AccessibleRole {
                    return AccessibleRole.LABEL
                }
            }
        }
        return this.accessibleContext
    }

    /**
     * Paints the panel background only when the panel is opaque.
     */
    override fun paintComponent(g: Graphics?) {
        if (isOpaque) super.paintComponent(g)
    }

    /**
     * Takes the preferred size from the panel's layout.
     */
    override fun getPreferredSize(): Dimension = layout.preferredLayoutSize(this)

    override fun getToolTipText(): String? = textRenderer.toolTipText
}
