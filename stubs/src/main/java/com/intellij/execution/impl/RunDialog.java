// Stand-in for the host platform's RunDialog: edits one run configuration in its settings editor; OK applies the edits.
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;

public final class RunDialog {
  private RunDialog() {
  }

  /** Shows the editor of the configuration in a modal dialog; true when the user pressed OK (the edits are then applied). */
  public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings configuration, String title, Executor executor) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(title + ": the dialog cannot be shown without a display");
      return false;
    }
    RunConfiguration runConfiguration = configuration.getConfiguration();
    @SuppressWarnings("unchecked")
    SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>)runConfiguration.getConfigurationEditor();
    editor.resetFrom(runConfiguration);

    JDialog dialog = new JDialog((java.awt.Frame)null, title, true);
    JTextField name = new JTextField(configuration.getName());
    boolean[] ok = {false};
    JButton okButton = new JButton(executor == null ? "OK" : executor.getActionName());
    JButton cancelButton = new JButton("Cancel");
    okButton.addActionListener(e -> {
      ok[0] = true;
      dialog.dispose();
    });
    cancelButton.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    JPanel content = new JPanel(new BorderLayout(8, 8));
    content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    content.add(name, BorderLayout.NORTH);
    JComponent component = editor.getComponent();
    content.add(component, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    dialog.setContentPane(content);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
    if (!ok[0]) return false;
    try {
      editor.applyTo(runConfiguration);
    }
    catch (Exception e) {
      System.err.println(title + ": " + e.getMessage());
      return false;
    }
    if (!name.getText().isBlank() && !name.getText().equals(configuration.getName())) runConfiguration.setName(name.getText());
    return true;
  }

  /** Confirms the configuration with the values its editor shows, as OK in the dialog does without edits. */
  public static boolean confirmWithEditor(RunConfiguration configuration) {
    @SuppressWarnings("unchecked")
    SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>)configuration.getConfigurationEditor();
    try {
      editor.resetFrom(configuration);
      editor.applyTo(configuration);
      return true;
    }
    catch (Exception e) {
      System.err.println("Run configuration '" + configuration.getName() + "': " + e.getMessage());
      return false;
    }
  }
}
