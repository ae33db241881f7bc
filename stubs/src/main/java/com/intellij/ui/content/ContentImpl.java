// Stand-in for the host platform's content implementation: a tab's component and name.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;

class ContentImpl extends UserDataHolderBase implements Content {
  private final JComponent component;
  private String displayName;
  private boolean closeable;
  private JComponent preferredFocusable;
  private Disposable disposer;
  ContentManagerImpl manager;

  ContentImpl(JComponent component, String displayName, boolean closeable) {
    this.component = component;
    this.displayName = displayName;
    this.closeable = closeable;
  }

  @Override public JComponent getComponent() { return component; }
  @Override public String getDisplayName() { return displayName; }

  @Override
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
    // Only the manager that added this tab hears of renames; the platform instead fires a
    // display-name property change to registered listeners.
    if (manager != null) manager.titleChanged(this);
  }

  @Override public boolean isCloseable() { return closeable; }
  @Override public void setCloseable(boolean closeable) { this.closeable = closeable; }
  @Override public JComponent getPreferredFocusableComponent() { return preferredFocusable; }
  @Override public void setPreferredFocusableComponent(JComponent component) { preferredFocusable = component; }
  @Override public void setDisposer(Disposable disposer) { this.disposer = disposer; }
  @Override public Disposable getDisposer() { return disposer; }

  @Override
  public String toString() {
    return "Content(" + displayName + ")";
  }
}
