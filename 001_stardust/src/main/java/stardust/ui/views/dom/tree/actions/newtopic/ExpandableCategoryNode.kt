/*
 * Category node that never reports being a leaf, so it stays expandable while empty.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import javax.swing.tree.DefaultMutableTreeNode

internal class ExpandableCategoryNode(categoryValue: NewTopicDialog.NodeValue.CategoryValue) : DefaultMutableTreeNode(categoryValue) {

  override fun isLeaf() = false

}
