// Stand-in for the host platform's Content: one tab of a tool window (component, display name, user data).
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

public interface Content extends UserDataHolder {
  JComponent getComponent();

  String getDisplayName();

  void setDisplayName(String displayName);

  boolean isCloseable();

  void setCloseable(boolean closeable);

  JComponent getPreferredFocusableComponent();

  void setPreferredFocusableComponent(JComponent component);

  void setDisposer(Disposable disposer);

  Disposable getDisposer();
}
