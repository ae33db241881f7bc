// Stand-in for the host platform's Module: a part of the project with its own content folders (see host.HostModule).
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;

public interface Module extends ComponentManager {
  String getName();

  Project getProject();

  String getModuleFilePath();
}
