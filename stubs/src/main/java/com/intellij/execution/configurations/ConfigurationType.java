// Stand-in for the host platform's ConfigurationType: a kind of run configuration, registered in the plug-in descriptor.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.Icon;

public interface ConfigurationType {
  /** The types the plug-in descriptor registers under {@code <configurationType implementation=.../>}. */
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = new ExtensionPointName<>("com.intellij.configurationType");

  String getDisplayName();

  String getConfigurationTypeDescription();

  Icon getIcon();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();

  default String getHelpTopic() {
    return null;
  }

  default boolean isManaged() {
    return true;
  }
}
