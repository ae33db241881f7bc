// Stand-in for the host platform's TemplateModuleBuilder: makes a module and unpacks an archived template into its folder.
package com.intellij.platform.templates;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.WizardInputField;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;

public class TemplateModuleBuilder extends ModuleBuilder {
  private final ArchivedProjectTemplate template;
  private final ModuleType<?> moduleType;
  private final List<WizardInputField<?>> additionalFields;

  public TemplateModuleBuilder(ArchivedProjectTemplate template, ModuleType<?> moduleType, List<WizardInputField<?>> additionalFields) {
    this.template = template;
    this.moduleType = moduleType;
    this.additionalFields = additionalFields;
  }

  public ArchivedProjectTemplate getTemplate() {
    return template;
  }

  public List<WizardInputField<?>> getAdditionalFields() {
    return additionalFields;
  }

  @Override
  public ModuleType<?> getModuleType() {
    return moduleType;
  }

  @Override
  public List<Module> commit(Project project, ModifiableModuleModel model, ModulesProvider modulesProvider) {
    String moduleFile = getModuleFilePath();
    Path folder = moduleFile == null ? Path.of(project.getBasePath()) : Path.of(moduleFile).getParent();
    try {
      template.extractTo(folder);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return super.commit(project, model, modulesProvider);
  }
}
