// Stand-in for the host platform's TreeTraversal: the order in which a tree's nodes are visited.
package com.intellij.util.containers;

public enum TreeTraversal {
  PLAIN_BFS,
  PRE_ORDER_DFS
}
