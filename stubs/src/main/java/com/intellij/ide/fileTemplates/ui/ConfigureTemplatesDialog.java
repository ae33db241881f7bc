// Stand-in for the host platform's ConfigureTemplatesDialog: the settings dialog for file templates; here it lists the project's templates.
package com.intellij.ide.fileTemplates.ui;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;

/**
 * Shows a read-only list of the project's template names with extensions, internal ones marked,
 * unlike the platform dialog, where templates are edited.
 */
public class ConfigureTemplatesDialog extends DialogWrapper {
  private final Project project;

  public ConfigureTemplatesDialog(Project project) {
    super(project, true);
    this.project = project;
    setTitle("File and Code Templates");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    DefaultListModel<String> model = new DefaultListModel<>();
    FileTemplateManager manager = FileTemplateManager.getInstance(project);
    for (FileTemplate template : manager.getAllTemplates()) model.addElement(template.getName() + "." + template.getExtension());
    for (FileTemplate template : manager.getInternalTemplates()) model.addElement(template.getName() + "." + template.getExtension() + " (internal)");
    return new JBScrollPane(new JBList<>(model));
  }
}
