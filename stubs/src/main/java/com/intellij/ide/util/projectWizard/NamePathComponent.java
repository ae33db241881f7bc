// Stand-in for the host platform's NamePathComponent: the wizard's project name and location fields.
package com.intellij.ide.util.projectWizard;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;
import java.io.File;

public class NamePathComponent extends JPanel {
  private final JTextField nameField = new JTextField(30);
  private final JTextField pathField = new JTextField(30);
  private boolean shouldBeAbsolute;

  public NamePathComponent() {
    super(new GridLayout(0, 2, 4, 4));
    add(new JLabel("Name:"));
    add(nameField);
    add(new JLabel("Location:"));
    add(pathField);
  }

  /** Fields filled from the wizard: the project's name and directory, if it has them. */
  public static NamePathComponent initNamePathComponent(WizardContext context) {
    NamePathComponent component = new NamePathComponent();
    if (context.getProjectName() != null) component.nameField.setText(context.getProjectName());
    String directory = context.getProjectFileDirectory();
    component.pathField.setText(directory != null ? directory : System.getProperty("user.home"));
    return component;
  }

  public void setShouldBeAbsolute(boolean shouldBeAbsolute) {
    this.shouldBeAbsolute = shouldBeAbsolute;
  }

  /** True when a name and a location are given and the location is absolute where it must be. */
  public boolean validateNameAndPath(WizardContext context, boolean defaultFormat) {
    String name = getNameValue();
    String path = getPath();
    if (name.isBlank() || path.isBlank()) return false;
    return !shouldBeAbsolute || new File(path).isAbsolute();
  }

  public String getNameValue() {
    return nameField.getText().trim();
  }

  /** The project's directory. */
  public String getPath() {
    return pathField.getText().trim();
  }
}
