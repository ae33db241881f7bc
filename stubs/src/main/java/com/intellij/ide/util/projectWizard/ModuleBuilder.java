// Stand-in for the host platform's ModuleBuilder: a module builder with wizard steps; by default it makes one module of its type
// with the module file's folder as content root.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleBuilder extends AbstractModuleBuilder {
  public abstract ModuleType<?> getModuleType();

  public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
    return new ModuleWizardStep[0];
  }

  @Override
  public List<Module> commit(Project project, ModifiableModuleModel model, ModulesProvider modulesProvider) {
    List<Module> result = new ArrayList<>();
    Module module = ModuleManager.getInstance(project).newModule(getModuleFilePath(), getModuleType().getId());
    result.add(module);
    return result;
  }
}
