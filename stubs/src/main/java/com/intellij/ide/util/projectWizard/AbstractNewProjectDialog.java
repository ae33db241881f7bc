// Stand-in for the host platform's AbstractNewProjectDialog: the New Project dialog, listing the actions of its root step.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public abstract class AbstractNewProjectDialog extends DialogWrapper {
  protected AbstractNewProjectDialog() {
    super(true);
    setTitle("New Project");
  }

  /** The step that lists the kinds of project to create. */
  protected abstract DefaultActionGroup createRootStep();

  @Override
  public void show() {
    init();
    super.show();
  }

  @Override
  protected JComponent createCenterPanel() {
    DefaultListModel<String> model = new DefaultListModel<>();
    for (AnAction action : createRootStep().getChildren(null)) {
      String text = action.getTemplateText();
      if (text != null) model.addElement(text);
    }
    return new JScrollPane(new JList<>(model));
  }
}
