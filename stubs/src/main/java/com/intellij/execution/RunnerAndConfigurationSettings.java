// Stand-in for the host platform's RunnerAndConfigurationSettings: a run configuration as the run manager keeps it.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

/**
 * In this stub RunnerAndConfigurationSettings is a class built around a configuration, while the
 * platform's RunnerAndConfigurationSettings is an interface.
 */
public class RunnerAndConfigurationSettings {
  private final RunConfiguration configuration;
  private boolean temporary;

  public RunnerAndConfigurationSettings(RunConfiguration configuration) {
    this.configuration = configuration;
  }

  public RunConfiguration getConfiguration() {
    return configuration;
  }

  public String getName() {
    return configuration.getName();
  }

  public void setName(String name) {
    configuration.setName(name);
  }

  public ConfigurationFactory getFactory() {
    return configuration.getFactory();
  }

  public ConfigurationType getType() {
    return configuration.getType();
  }

  public boolean isTemporary() {
    return temporary;
  }

  public void setTemporary(boolean temporary) {
    this.temporary = temporary;
  }

  @Override
  public String toString() {
    return getName();
  }
}
