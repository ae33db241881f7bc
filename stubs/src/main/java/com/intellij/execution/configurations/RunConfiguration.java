// Stand-in for the host platform's RunConfiguration: a named, editable recipe for a run, made by a factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile, Cloneable {
  ConfigurationFactory getFactory();

  default ConfigurationType getType() {
    ConfigurationFactory factory = getFactory();
    return factory == null ? null : factory.getType();
  }

  void setName(String name);

  Project getProject();

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  RunConfiguration clone();

  /** Throws when the configuration cannot run as it is (a warning still lets it run). */
  default void checkConfiguration() throws RuntimeConfigurationException {
  }
}
