/*
 * Sorts template descriptors by display name, where compareValues places null before any non-null
 * value.
 */
package stardust.ui.views.dom.tree.actions.newtopic

import com.intellij.writerside.assets.templates.TopicTemplateDescriptor
import java.util.Comparator

internal class TemplateNameComparator : Comparator<TopicTemplateDescriptor> {
  override fun compare(a: TopicTemplateDescriptor, b: TopicTemplateDescriptor): Int {
    return compareValues(a.displayName, b.displayName)
  }
}
