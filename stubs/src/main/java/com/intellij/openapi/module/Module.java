// Stand-in for the host platform's Module: a part of the project with its own content folders (see host.HostModule).
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;

public interface Module extends ComponentManager {
  String getName();

  Project getProject();

  String getModuleFilePath();

  /** The module file as a path. */
  default java.nio.file.Path getModuleNioFile() {
    return java.nio.file.Path.of(getModuleFilePath());
  }
}
