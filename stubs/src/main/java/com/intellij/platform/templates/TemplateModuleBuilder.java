// Stand-in for the host platform's TemplateModuleBuilder: a module builder over an archived template, which the New Project wizard unpacks into the module's folder.
package com.intellij.platform.templates;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.WizardInputField;
import com.intellij.openapi.module.ModuleType;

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
}
