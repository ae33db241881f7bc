// Stand-in for the host platform's ProjectBuilder: creates the modules of a project the wizard sets up.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import java.util.List;

public abstract class ProjectBuilder {
  /** Creates the modules in the project; the modules made. */
  public abstract List<Module> commit(Project project, ModifiableModuleModel model, ModulesProvider modulesProvider);

  public List<Module> commit(Project project) {
    return commit(project, null, null);
  }
}
