// Stand-in for the host platform's TextFieldWithBrowseButton: a text field with a "..." button that opens a file chooser.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;

public class TextFieldWithBrowseButton extends JPanel {
  private final JTextField textField;
  /**
   * A plain button labelled with three dots stands in for the host's icon button.
   */
  private final JButton button = new JButton("...");

  public TextFieldWithBrowseButton() {
    this(new com.intellij.ui.components.JBTextField());
  }

  public TextFieldWithBrowseButton(JTextField field) {
    super(new BorderLayout());
    textField = field;
    add(textField, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
  }

  public JTextField getTextField() {
    return textField;
  }

  public JTextField getChildComponent() {
    return textField;
  }

  public String getText() {
    return textField.getText();
  }

  public void setText(String text) {
    textField.setText(text);
  }

  public boolean isEditable() {
    return textField.isEditable();
  }

  public void setEditable(boolean editable) {
    textField.setEditable(editable);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    textField.setEnabled(enabled);
    button.setEnabled(enabled);
  }

  public void addActionListener(ActionListener listener) {
    button.addActionListener(listener);
  }

  public void addBrowseFolderListener(TextBrowseFolderListener listener) {
    listener.setOwnerComponent(this);
    button.addActionListener(listener);
  }

  public void addBrowseFolderListener(Project project, FileChooserDescriptor descriptor) {
    addBrowseFolderListener(new TextBrowseFolderListener(descriptor, project));
  }

  public void addBrowseFolderListener(String title, String description, Project project, FileChooserDescriptor descriptor) {
    descriptor.setTitle(title);
    descriptor.setDescription(description);
    addBrowseFolderListener(project, descriptor);
  }
}
