// Stand-in for the host platform's AbstractNewProjectDialog: the New Project dialog, listing the actions of its root step; OK performs the chosen one.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

public abstract class AbstractNewProjectDialog extends DialogWrapper {
  private final java.util.List<AnAction> actions = new java.util.ArrayList<>();
  private JList<String> list;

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
      if (text != null) {
        model.addElement(text);
        actions.add(action);
      }
    }
    list = new JList<>(model);
    if (!actions.isEmpty()) list.setSelectedIndex(0);
    return new JScrollPane(list);
  }

  /** Closes the dialog and goes on with the chosen kind of project. */
  @Override
  protected void doOKAction() {
    int chosen = list == null ? -1 : list.getSelectedIndex();
    com.intellij.openapi.actionSystem.DataContext context = com.intellij.ide.DataManager.getInstance().getDataContext(list);
    super.doOKAction();
    if (chosen < 0) return;
    AnAction action = actions.get(chosen);
    action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromAnAction(action, null, "NewProjectDialog", context));
  }
}
