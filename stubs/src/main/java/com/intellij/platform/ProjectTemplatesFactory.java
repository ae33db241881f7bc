// Stand-in for the host platform's ProjectTemplatesFactory: contributes groups of project templates to the wizard (registered as <projectTemplatesFactory>).
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;

import javax.swing.Icon;

public abstract class ProjectTemplatesFactory {
  public static final String EP_NAME = "com.intellij.projectTemplatesFactory";

  public abstract String[] getGroups();

  public abstract ProjectTemplate[] createTemplates(String group, WizardContext context);

  public Icon getGroupIcon(String group) {
    return null;
  }
}
