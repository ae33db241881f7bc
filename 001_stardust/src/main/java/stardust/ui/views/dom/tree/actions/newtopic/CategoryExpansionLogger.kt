/*
 * Tree expansion listener that reports expanded template categories to the template wizard usage
 * collector and ignores collapses.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.util.asSafely
import com.intellij.writerside.analytics.TemplateWizardUsageCollector
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.tree.DefaultMutableTreeNode

// Reports which template category the user expanded
class CategoryExpansionLogger : TreeExpansionListener {
  override fun treeCollapsed(event: TreeExpansionEvent?) {}

  override fun treeExpanded(event: TreeExpansionEvent?) {
    // Each step is a safe cast or a null check, so a template node, a node of another type or a
    // missing display name logs nothing and throws nothing.
    event?.path?.lastPathComponent?.asSafely<DefaultMutableTreeNode>()
      ?.userObject?.asSafely<NewTopicDialog.NodeValue.CategoryValue>()
      ?.displayName?.let { TemplateWizardUsageCollector.logCategoryExpanded(it) }
  }
}
