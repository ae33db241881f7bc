// Stand-in for the host platform's AbstractWizard: a dialog that goes through its steps with Previous/Next and finishes with OK.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWizard<T extends Step> extends DialogWrapper {
  protected final List<T> mySteps = new ArrayList<>();
  protected int myCurrentStep;
  private final JPanel stepPanel = new JPanel(new BorderLayout());

  private final Action previousAction = new AbstractAction("< Previous") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doPreviousAction();
    }
  };

  private final Action nextAction = new AbstractAction("Next >") {
    @Override
    public void actionPerformed(ActionEvent e) {
      // On the last step, going on is finishing (so a subclass's proceedToNextStep sees the last step left too).
      if (canGoNext()) proceedToNextStep();
    }
  };

  public AbstractWizard(String title, Project project) {
    super(project);
    setTitle(title);
  }

  public void addStep(T step) {
    mySteps.add(step);
  }

  public T getCurrentStepObject() {
    return mySteps.isEmpty() ? null : mySteps.get(myCurrentStep);
  }

  public int getCurrentStep() {
    return myCurrentStep;
  }

  public int getStepCount() {
    return mySteps.size();
  }

  protected boolean isLastStep() {
    return myCurrentStep >= mySteps.size() - 1;
  }

  @Override
  protected JComponent createCenterPanel() {
    return stepPanel;
  }

  @Override
  protected Action[] createActions() {
    return new Action[]{previousAction, nextAction, getCancelAction()};
  }

  /** Shows the current step's component and updates the buttons. */
  protected void updateStep() {
    T step = getCurrentStepObject();
    // The step's _init is not called here, unlike the platform's wizard, whose updateStep calls
    // _init on the step before showing its component.
    stepPanel.removeAll();
    if (step != null) {
      JComponent component = step.getComponent();
      if (component != null) stepPanel.add(component, BorderLayout.CENTER);
    }
    stepPanel.revalidate();
    stepPanel.repaint();
    updateWizardButtons();
  }

  protected void updateWizardButtons() {
    previousAction.setEnabled(myCurrentStep > 0);
    nextAction.putValue(Action.NAME, isLastStep() ? "Finish" : "Next >");
    nextAction.setEnabled(canGoNext());
  }

  protected boolean canGoNext() {
    return true;
  }

  /**
   * The current step's _commit is not called before moving on or finishing, unlike the platform's
   * wizard, which commits the step when Next or Finish is pressed.
   */
  protected void proceedToNextStep() {
    if (myCurrentStep < mySteps.size() - 1) {
      myCurrentStep++;
      updateStep();
    }
    else {
      doOKAction();
    }
  }

  protected void doPreviousAction() {
    if (myCurrentStep > 0) {
      myCurrentStep--;
      updateStep();
    }
  }

  protected String getHelpID() {
    return null;
  }

  @Override
  protected String getHelpId() {
    return getHelpID();
  }
}
