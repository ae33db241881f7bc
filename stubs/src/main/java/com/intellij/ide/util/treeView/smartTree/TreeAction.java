// Stand-in for the host platform's TreeAction: a named switch of a structure view.
package com.intellij.ide.util.treeView.smartTree;

public interface TreeAction {
  ActionPresentation getPresentation();

  String getName();
}
