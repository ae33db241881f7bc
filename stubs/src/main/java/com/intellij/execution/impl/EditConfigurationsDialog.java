// Stand-in for the host platform's EditConfigurationsDialog: lists the project's run configurations and edits the chosen one.
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;

public class EditConfigurationsDialog {
  private final Project project;

  public EditConfigurationsDialog(Project project) {
    this.project = project;
  }

  public void show() {
    RunManager runManager = RunManager.getInstance(project);
    // Without a display this only lists the configuration names on standard output instead of
    // showing a dialog.
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("Run configurations:");
      for (RunnerAndConfigurationSettings settings : runManager.getAllSettings()) System.out.println("  " + settings.getName());
      return;
    }
    JDialog dialog = new JDialog((java.awt.Frame)null, "Run/Debug Configurations", true);
    JList<RunnerAndConfigurationSettings> list = new JList<>(runManager.getAllSettings().toArray(new RunnerAndConfigurationSettings[0]));
    JButton edit = new JButton("Edit...");
    JButton close = new JButton("Close");
    edit.addActionListener(e -> {
      RunnerAndConfigurationSettings selected = list.getSelectedValue();
      if (selected != null) RunDialog.editConfiguration(project, selected, "Edit Configuration", null);
      list.repaint();
    });
    close.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(edit);
    buttons.add(close);
    JPanel content = new JPanel(new BorderLayout());
    content.add(new JScrollPane(list), BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);
    dialog.setContentPane(content);
    dialog.setSize(480, 320);
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
  }
}
