// Stand-in for the host platform's AbstractModuleBuilder: a project builder that makes one module (name, module file, content root).
package com.intellij.ide.util.projectWizard;

public abstract class AbstractModuleBuilder extends ProjectBuilder {
  private String name;
  private String moduleFilePath;
  private String contentEntryPath;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getModuleFilePath() {
    return moduleFilePath;
  }

  public void setModuleFilePath(String path) {
    this.moduleFilePath = path;
  }

  public String getContentEntryPath() {
    return contentEntryPath;
  }

  public void setContentEntryPath(String path) {
    this.contentEntryPath = path;
  }
}
