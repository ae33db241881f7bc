// Stand-in for the host platform's WizardInputField: an extra input a project template asks for in the wizard.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

public abstract class WizardInputField<T extends JComponent> {
  private final String id;

  protected WizardInputField(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public abstract String getLabel();

  public abstract T getComponent();

  public abstract String getValue();
}
