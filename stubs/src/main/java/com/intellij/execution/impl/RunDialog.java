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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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
    return confirmWithEditor(configuration, null);
  }

  /**
   * As {@link #confirmWithEditor(RunConfiguration)}, after choosing in the editor's choice list (a combo box) the entry shown as
   * {@code choice}: its shown text, or the part before " (", or the part in parentheses. False when no entry is shown so.
   */
  public static boolean confirmWithEditor(RunConfiguration configuration, String choice) {
    @SuppressWarnings("unchecked")
    SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>)configuration.getConfigurationEditor();
    try {
      editor.resetFrom(configuration);
      if (choice != null && !choose(editor.getComponent(), choice)) {
        System.err.println("Run configuration '" + configuration.getName() + "': no entry '" + choice + "' to choose");
        return false;
      }
      editor.applyTo(configuration);
      return true;
    }
    catch (Exception e) {
      System.err.println("Run configuration '" + configuration.getName() + "': " + e.getMessage());
      return false;
    }
  }

  /** Selects the entry of the first combo box in the component whose rendered text shows {@code choice}. */
  private static boolean choose(Container container, String choice) {
    for (Component component : container.getComponents()) {
      if (component instanceof JComboBox<?> combo) {
        @SuppressWarnings("unchecked")
        ListCellRenderer<Object> renderer = (ListCellRenderer<Object>)combo.getRenderer();
        JList<Object> list = new JList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
          Object item = combo.getItemAt(i);
          Component cell = renderer.getListCellRendererComponent(list, item, i, false, false);
          String shown = (cell instanceof JLabel label ? label.getText() : String.valueOf(item)).strip();
          if (shown.equals(choice) || shown.startsWith(choice + " (") || shown.contains("(" + choice + ")")) {
            combo.setSelectedIndex(i);
            System.out.println("Chose '" + shown + "'.");
            return true;
          }
        }
        return false;
      }
      if (component instanceof Container child && choose(child, choice)) return true;
    }
    return false;
  }
}
