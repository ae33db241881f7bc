/*
 * Holds the id, display name and icon shown for an instance node, with a helper that builds them
 * from a ProductProfile.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import stardust.project.dom.config.containers.ProductProfile
import javax.swing.Icon

data class InstanceTreeData(
  val id: @NlsSafe String,
  val name: @NlsSafe String,
  val icon: Icon,
) {

  companion object {

    fun ProductProfile.createTreeData(): InstanceTreeData {
      return InstanceTreeData(getIdAsString(), name, treeIcon)
    }

  }

  /**
   * Name first, then two spaces, then the id in grey; for example, name Help and id hi render as
   * "Help  hi" with hi greyed.
   */
  fun renderIn(target: ColoredTextContainer) {
    target.append(name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    target.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    target.append(id, SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }

}
