// Stand-in for the host platform's ModuleWizardStep: a page of the new-project/new-module wizard that writes into the data model.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.Step;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class ModuleWizardStep implements Step {
  public abstract JComponent getComponent();

  /** Writes what the page shows into the data model. */
  public abstract void updateDataModel();

  /** Shows the data model on the page (when the page is entered). */
  public void updateStep() {
  }

  /** Whether the wizard may leave the page. */
  public boolean validate() throws ConfigurationException {
    return true;
  }

  public void onStepLeaving() {
  }

  public void onWizardFinished() throws com.intellij.ide.util.projectWizard.CommitStepException {
  }

  public void disposeUIResources() {
  }

  public String getHelpId() {
    return null;
  }

  public String getName() {
    return getClass().getSimpleName();
  }

  public boolean isStepVisible() {
    return true;
  }

  @Override
  public void _init() {
    updateStep();
  }

  @Override
  public void _commit(boolean finishChosen) throws ConfigurationException {
    updateDataModel();
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return null;
  }
}
