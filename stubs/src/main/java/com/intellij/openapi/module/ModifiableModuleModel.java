// Stand-in for the host platform's ModifiableModuleModel: changes to the module list, made by ModuleManager here.
package com.intellij.openapi.module;

public interface ModifiableModuleModel {
  Module[] getModules();

  Module newModule(String filePath, String moduleTypeId);

  void commit();
}
