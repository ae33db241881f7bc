// Stand-in for the host platform's FileStructureNodeProvider: a node provider offered as a check box in the file structure
// popup.
package com.intellij.ide.util;

import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.openapi.actionSystem.Shortcut;

public interface FileStructureNodeProvider<T extends TreeElement> extends NodeProvider<T> {
  String getCheckBoxText();

  Shortcut[] getShortcut();
}
