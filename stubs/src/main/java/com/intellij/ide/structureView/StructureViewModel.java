// Stand-in for the host platform's StructureViewModel: the root and the switches of a file's structure view.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.Sorter;

import java.util.Collection;
import java.util.List;

public interface StructureViewModel {
  StructureViewTreeElement getRoot();

  default Filter[] getFilters() {
    return Filter.EMPTY_ARRAY;
  }

  default Sorter[] getSorters() {
    return Sorter.EMPTY_ARRAY;
  }

  default Collection<NodeProvider<?>> getNodeProviders() {
    return List.of();
  }

  default boolean isRootNodeShown() {
    return true;
  }
}
