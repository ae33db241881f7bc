// Stand-in for the host platform's SettingsStep: the settings page a project generator adds its fields to.
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;
import javax.swing.JTextField;

public interface SettingsStep {
  WizardContext getContext();

  void addSettingsField(String label, JComponent field);

  void addSettingsComponent(JComponent component);

  void addExpertPanel(JComponent panel);

  JTextField getModuleNameField();
}
