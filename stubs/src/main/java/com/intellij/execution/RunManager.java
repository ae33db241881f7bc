// Stand-in for the host platform's RunManager: the run configurations of a project, and the selected one.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class RunManager {
  private final Project project;
  /**
   * Configurations are held only in memory here, while the platform's RunManager also saves them
   * with the project.
   */
  private final List<RunnerAndConfigurationSettings> settings = new ArrayList<>();
  private RunnerAndConfigurationSettings selected;

  public RunManager(Project project) {
    this.project = project;
  }

  public static RunManager getInstance(Project project) {
    return project.getService(RunManager.class);
  }

  public Project getProject() {
    return project;
  }

  public synchronized List<RunnerAndConfigurationSettings> getAllSettings() {
    return List.copyOf(settings);
  }

  public synchronized List<RunConfiguration> getAllConfigurationsList() {
    return settings.stream().map(RunnerAndConfigurationSettings::getConfiguration).toList();
  }

  /** A new configuration from the factory's template, not yet added to the project. */
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    RunConfiguration template = factory.createTemplateConfiguration(project);
    return new RunnerAndConfigurationSettings(factory.createConfiguration(name, template));
  }

  public synchronized void addConfiguration(RunnerAndConfigurationSettings configuration) {
    if (!settings.contains(configuration)) settings.add(configuration);
  }

  public synchronized void removeConfiguration(RunnerAndConfigurationSettings configuration) {
    settings.remove(configuration);
    if (selected == configuration) selected = null;
  }

  public synchronized RunnerAndConfigurationSettings findConfigurationByName(String name) {
    for (RunnerAndConfigurationSettings s : settings) {
      if (s.getName().equals(name)) return s;
    }
    return null;
  }

  public synchronized RunnerAndConfigurationSettings getSelectedConfiguration() {
    return selected;
  }

  public synchronized void setSelectedConfiguration(RunnerAndConfigurationSettings configuration) {
    selected = configuration;
  }
}
