// Stand-in for the host platform's ExecutionEnvironment: everything one run is made of (executor, runner, configuration, project).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.DefaultExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

public class ExecutionEnvironment extends UserDataHolderBase {
  private final Executor executor;
  private final ProgramRunner<?> runner;
  private final RunnerAndConfigurationSettings settings;
  private final RunProfile runProfile;
  private final Project project;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project) {
    this.executor = executor;
    this.runner = runner;
    this.settings = settings;
    this.runProfile = settings.getConfiguration();
    this.project = project;
  }

  public Executor getExecutor() {
    return executor;
  }

  public ProgramRunner<?> getRunner() {
    return runner;
  }

  public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
    return settings;
  }

  public RunProfile getRunProfile() {
    return runProfile;
  }

  public Project getProject() {
    return project;
  }

  public ExecutionTarget getExecutionTarget() {
    // Always the default target in this stub; the platform's environment gives the target it was
    // built with.
    return DefaultExecutionTarget.INSTANCE;
  }
}
