/*
 * InstanceNode that adds nothing, except that its parent must be a ModuleNode.
 */
package com.intellij.writerside.ui.solution

class RegularInstanceNode(
  data: InstanceTreeData,
  parentNode: ModuleNode
) : InstanceNode(data, parentNode)
