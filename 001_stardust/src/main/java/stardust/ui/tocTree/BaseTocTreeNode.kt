/*
 * Abstract SimpleNode base for TOC tree nodes, with an optional parent node.
 */
package stardust.ui.tocTree

import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.SimpleNode

abstract class BaseTocTreeNode(project: Project, parent: BaseTocTreeNode?)
    : SimpleNode(project, parent)
