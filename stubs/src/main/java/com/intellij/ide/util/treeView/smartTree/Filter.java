// Stand-in for the host platform's Filter: a structure view switch that hides nodes.
package com.intellij.ide.util.treeView.smartTree;

public interface Filter extends TreeAction {
  Filter[] EMPTY_ARRAY = new Filter[0];

  boolean isVisible(TreeElement treeNode);

  default boolean isReverted() {
    return false;
  }
}
