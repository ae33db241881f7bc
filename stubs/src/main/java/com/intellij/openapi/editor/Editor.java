// Stand-in for the host platform's Editor: a text editor of a document (its UI components here; the editing model is added by its owner).
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  JComponent getComponent();

  JComponent getContentComponent();
}
