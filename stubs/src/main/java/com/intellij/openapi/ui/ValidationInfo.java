// Stand-in for the host platform's ValidationInfo: a validation message, the component it is about, and whether it is only a warning.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public final class ValidationInfo {
  public final String message;
  public final JComponent component;
  public boolean okEnabled;
  public boolean warning;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  public ValidationInfo(String message) {
    this(message, null);
  }

  public ValidationInfo asWarning() {
    warning = true;
    return this;
  }

  public ValidationInfo withOKEnabled() {
    okEnabled = true;
    return this;
  }

  @Override
  public String toString() {
    return message;
  }
}
