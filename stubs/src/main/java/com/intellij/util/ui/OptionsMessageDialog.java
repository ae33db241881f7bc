// Stand-in for the host platform's OptionsMessageDialog: a question dialog with a "Do not ask again" check box whose answer the subclass stores.
package com.intellij.util.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * Shows the icon, the message wrapped in html and a "Do not ask again" box. Subclasses must call
 * init() so the buttons and box take their values. OK, and Cancel when
 * shouldSaveOptionsOnCancel(), passes the inverse of the box to setToBeShown.
 */
public abstract class OptionsMessageDialog extends DialogWrapper {
  private final String message;
  private final Icon icon;
  private final JCheckBox doNotAsk = new JCheckBox("Do not ask again");

  protected OptionsMessageDialog(Project project, String message, String title, Icon icon) {
    super(project, true);
    this.message = message;
    this.icon = icon;
    setTitle(title);
  }

  protected abstract boolean isToBeShown();

  protected abstract void setToBeShown(boolean value, boolean onOk);

  protected abstract boolean shouldSaveOptionsOnCancel();

  protected abstract String getOkActionName();

  protected abstract String getCancelActionName();

  @Override
  protected void init() {
    setOKButtonText(getOkActionName());
    setCancelButtonText(getCancelActionName());
    doNotAsk.setSelected(!isToBeShown());
    super.init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(10, 10));
    panel.add(new JLabel(icon), BorderLayout.WEST);
    panel.add(new JLabel("<html>" + message + "</html>"), BorderLayout.CENTER);
    panel.add(doNotAsk, BorderLayout.SOUTH);
    return panel;
  }

  @Override
  protected Action[] createActions() {
    return new Action[]{getOKAction(), getCancelAction()};
  }

  @Override
  protected void doOKAction() {
    setToBeShown(!doNotAsk.isSelected(), true);
    super.doOKAction();
  }

  @Override
  public void doCancelAction() {
    if (shouldSaveOptionsOnCancel()) setToBeShown(!doNotAsk.isSelected(), false);
    super.doCancelAction();
  }
}
