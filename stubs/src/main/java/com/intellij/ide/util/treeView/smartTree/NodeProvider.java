// Stand-in for the host platform's NodeProvider: a structure view switch that adds nodes under a node.
package com.intellij.ide.util.treeView.smartTree;

import java.util.Collection;

public interface NodeProvider<T extends TreeElement> extends TreeAction {
  Collection<T> provideNodes(TreeElement node);
}
