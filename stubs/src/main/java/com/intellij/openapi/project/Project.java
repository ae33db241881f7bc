// Stand-in for the host platform's Project: one opened folder, with its services and message bus.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  /** The opened folder, with '/' separators. */
  String getBasePath();

  String getProjectFilePath();

  String getLocationHash();

  boolean isOpen();

  boolean isInitialized();

  boolean isDefault();
}
