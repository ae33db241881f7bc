/*
 * Value holder for a module node, rendered as the module name followed by its relative path in
 * gray. The root file takes part in equality but not in rendering.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes

data class ModuleTreeData(
  @NlsSafe val name: String,
  val root: VirtualFile,
  val relativePath: String
) {
  fun renderIn(target: ColoredTextContainer) {
    val attributes = SimpleTextAttributes.REGULAR_ATTRIBUTES
    target.append(name, attributes)
    target.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    target.append(relativePath, SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }
}
