/*
 * Collects template descriptors streamed by an asynchronous template container into one category
 * node of the new-topic dialog's tree. A concurrent map keyed by template id, which may be shared,
 * lets descriptors already seen be skipped. When the stream ends, the dialog's tree model is asked
 * to refresh that node.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.writerside.assets.templates.TemplateContainer
import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import java.util.concurrent.ConcurrentHashMap
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.CoroutineScope

internal class CategoryTemplatesLoader(
  private val templateContainer: TemplateContainer,
  private val dialog: NewTopicDialog,
  private val categoryNode: DefaultMutableTreeNode,
  private val categoryTemplates: ConcurrentHashMap<String, TopicTemplateDescriptor>?,
) : suspend (CoroutineScope) -> Unit {

  /**
   * The container must be a TemplateContainer.Async; any other container makes this cast throw
   * ClassCastException.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // Adds each streamed template to the category node unless it is already known
    (templateContainer as TemplateContainer.Async).templateFlow.collect { descriptor ->
      if (categoryTemplates?.containsKey(descriptor.id) != true) {
        categoryNode.add(DefaultMutableTreeNode(NewTopicDialog.NodeValue.TemplateValue(descriptor)))
        // Recording the id makes a later descriptor with the same id skip the add. With a null map
        // nothing is recorded, so duplicates are all added.
        categoryTemplates?.computeIfAbsent(descriptor.id) {
          descriptor
        }
      }
    }
    // Runs only after the flow completes, so the new children appear together in one refresh.
    dialog.treeModel.reload(categoryNode)
  }

}
