// Stand-in for the host platform's ActionPresentation: the text, description and icon of a structure view switch.
package com.intellij.ide.util.treeView.smartTree;

import javax.swing.Icon;

public interface ActionPresentation {
  String getText();

  String getDescription();

  Icon getIcon();
}
