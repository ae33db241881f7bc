// Stand-in for the host platform's Messages: message, question, input and editable choice dialogs over plain Swing option panes.
package com.intellij.openapi.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Every dialog here is a JOptionPane with no parent, so any project argument is ignored and
 * dialogs center on the screen rather than on the project's window.
 */
public final class Messages {
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int OK = 0;
  public static final int CANCEL = 2;

  public static Icon getErrorIcon() {
    return AllIcons.General.Error;
  }

  public static Icon getInformationIcon() {
    return AllIcons.General.Information;
  }

  public static Icon getQuestionIcon() {
    return AllIcons.General.QuestionDialog;
  }

  public static Icon getWarningIcon() {
    return AllIcons.General.Warning;
  }

  public static void showMessageDialog(Project project, String message, String title, Icon icon) {
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.PLAIN_MESSAGE, icon);
  }

  public static void showErrorDialog(Project project, String message, String title) {
    showMessageDialog(project, message, title, getErrorIcon());
  }

  public static void showErrorDialog(String message, String title) {
    showMessageDialog((Project) null, message, title, getErrorIcon());
  }

  public static void showInfoMessage(Project project, String message, String title) {
    showMessageDialog(project, message, title, getInformationIcon());
  }

  public static void showInfoMessage(String message, String title) {
    showMessageDialog((Project) null, message, title, getInformationIcon());
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    return showYesNoDialog(message, title, icon);
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    int answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    // Closing the pane without answering also gives NO.
    return answer == JOptionPane.YES_OPTION ? YES : NO;
  }

  public static int showOkCancelDialog(Project project, String message, String title, String okText, String cancelText, Icon icon) {
    Object[] options = {okText, cancelText};
    int answer = JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                              icon, options, options[0]);
    // Any answer but the first button, closing included, gives CANCEL.
    return answer == 0 ? OK : CANCEL;
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    return showInputDialog(project, message, title, icon, null, null);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                       InputValidator validator) {
    return showInputDialog(message, title, icon, initialValue, validator);
  }

  /** Asks until the validator accepts the text or the user cancels (null). */
  public static String showInputDialog(String message, String title, Icon icon, String initialValue, InputValidator validator) {
    String value = initialValue;
    while (true) {
      Object answer = JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, value);
      if (answer == null) return null;
      value = answer.toString();
      // The host keeps its dialog open with OK disabled while the text is rejected; here the pane
      // closes and reopens holding the rejected text.
      if (validator == null || validator.checkInput(value) && validator.canClose(value)) return value;
    }
  }

  /** An editable combo box of the values under the message: the user picks one or types another; null when cancelled. */
  public static String showEditableChooseDialog(String message, String title, Icon icon, String[] values, String initialValue,
                                                InputValidator validator) {
    JComboBox<String> combo = new JComboBox<>(values);
    combo.setEditable(true);
    combo.setSelectedItem(initialValue);
    while (true) {
      int answer = JOptionPane.showConfirmDialog(null, new Object[]{message, combo}, title, JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.QUESTION_MESSAGE, icon);
      if (answer != JOptionPane.OK_OPTION) return null;
      String value = String.valueOf(combo.getEditor().getItem());
      if (validator == null || validator.checkInput(value) && validator.canClose(value)) return value;
    }
  }
}
