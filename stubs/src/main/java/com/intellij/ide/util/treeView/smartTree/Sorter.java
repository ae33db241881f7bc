// Stand-in for the host platform's Sorter: a structure view switch that orders nodes.
package com.intellij.ide.util.treeView.smartTree;

import java.util.Comparator;

public interface Sorter extends TreeAction {
  Sorter[] EMPTY_ARRAY = new Sorter[0];

  Comparator<?> getComparator();

  boolean isVisible();
}
