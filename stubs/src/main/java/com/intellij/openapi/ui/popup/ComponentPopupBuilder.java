// Stand-in for the host platform's ComponentPopupBuilder: builds a popup around a component.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

/**
 * setRequestFocus and setResizable ignore their arguments here, unlike the host builder, which
 * applies them.
 */
public class ComponentPopupBuilder {
  private final JComponent content;
  private final JComponent preferredFocus;
  private String title;
  private boolean cancelOnClickOutside = true;

  ComponentPopupBuilder(JComponent content, JComponent preferredFocus) {
    this.content = content;
    this.preferredFocus = preferredFocus;
  }

  public ComponentPopupBuilder setTitle(String title) {
    this.title = title;
    return this;
  }

  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
    return this;
  }

  public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) {
    cancelOnClickOutside = cancel;
    return this;
  }

  public ComponentPopupBuilder setResizable(boolean resizable) {
    return this;
  }

  public JBPopup createPopup() {
    return new PopupImpl(content, preferredFocus, title, cancelOnClickOutside);
  }
}
