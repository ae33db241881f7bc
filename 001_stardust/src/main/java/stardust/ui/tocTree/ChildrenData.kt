/*
 * Holds an array of TOC tree child nodes together with a set of connected product files.
 */
package stardust.ui.tocTree

import com.intellij.openapi.vfs.VirtualFile

data class ChildrenData(
  val children: Array<BaseTocTreeNode>,
  val connectedProducts: Set<VirtualFile>)
