// Stand-in for the host platform's ProgramRunnerUtil: runs a run configuration with an executor, its console printing to stdout.
//
// Hook for the start: runAndWait(project, id) creates a configuration of the registered factory (or type) with that id, confirms
// it through its settings editor as the run dialog's OK would, adds and selects it, runs it and waits; it gives the exit code.
// runAndWait(project, id, choice) first picks the entry shown as `choice` in the editor's choice list, as the user would.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public final class ProgramRunnerUtil {
  private static final Key<ProcessHandler> PROCESS_HANDLER = Key.create("run.process.handler");

  private ProgramRunnerUtil() {
  }

  /** Runs the configuration; problems are printed to stderr, as the IDE would show them. */
  public static void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
    start(settings, executor);
  }

  /** Runs the configuration and waits for its process to end; gives the exit code, null when it did not start. */
  public static Integer executeConfigurationAndWait(RunnerAndConfigurationSettings settings, Executor executor) {
    ProcessHandler handler = start(settings, executor);
    if (handler == null) return null;
    handler.waitFor();
    return handler.getExitCode();
  }

  /** Hook for the start, see the header. */
  public static Integer runAndWait(Project project, String factoryOrTypeId) {
    return runAndWait(project, factoryOrTypeId, null);
  }

  /** Hook for the start, see the header. */
  public static Integer runAndWait(Project project, String factoryOrTypeId, String choice) {
    ConfigurationFactory factory = findFactory(factoryOrTypeId);
    if (factory == null) {
      System.err.println("No run configuration type or factory with id '" + factoryOrTypeId + "'");
      return null;
    }
    RunManager runManager = RunManager.getInstance(project);
    RunnerAndConfigurationSettings settings = runManager.createConfiguration(factory.getName(), factory);
    if (!RunDialog.confirmWithEditor(settings.getConfiguration(), choice)) return null;
    runManager.addConfiguration(settings);
    runManager.setSelectedConfiguration(settings);
    return executeConfigurationAndWait(settings, DefaultRunExecutor.getRunExecutorInstance());
  }

  private static ConfigurationFactory findFactory(String id) {
    for (ConfigurationType type : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      for (ConfigurationFactory factory : type.getConfigurationFactories()) {
        if (factory.getId().equals(id)) return factory;
      }
      if (type.getId().equals(id) && type.getConfigurationFactories().length > 0) return type.getConfigurationFactories()[0];
    }
    return null;
  }

  private static ProcessHandler start(RunnerAndConfigurationSettings settings, Executor executor) {
    RunConfiguration configuration = settings.getConfiguration();
    try {
      configuration.checkConfiguration();
    }
    catch (RuntimeConfigurationWarning warning) {
      System.err.println("Warning: " + warning.getMessage());
    }
    catch (RuntimeConfigurationException e) {
      System.err.println("Run configuration '" + settings.getName() + "' is not valid: " + e.getMessage());
      return null;
    }
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, DefaultRunner.INSTANCE, settings, configuration.getProject());
    try {
      DefaultRunner.INSTANCE.execute(environment);
    }
    catch (ExecutionException e) {
      System.err.println("Cannot run '" + settings.getName() + "': " + e.getMessage());
      return null;
    }
    return environment.getUserData(PROCESS_HANDLER);
  }

  /** Starts the state of the profile and its process; the console is attached by the state itself. */
  private static final class DefaultRunner implements ProgramRunner<Object> {
    static final DefaultRunner INSTANCE = new DefaultRunner();

    @Override
    public String getRunnerId() {
      return "defaultRunRunner";
    }

    @Override
    public boolean canRun(String executorId, RunProfile profile) {
      return DefaultRunExecutor.EXECUTOR_ID.equals(executorId);
    }

    @Override
    public void execute(ExecutionEnvironment environment) throws ExecutionException {
      RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
      if (state == null) return;
      ExecutionResult result = state.execute(environment.getExecutor(), this);
      if (result == null) return;
      ProcessHandler handler = result.getProcessHandler();
      if (handler == null) return;
      System.out.println("Run '" + environment.getRunProfile().getName() + "' started");
      environment.putUserData(PROCESS_HANDLER, handler);
      handler.addProcessListener(new ProcessListener() {
        @Override
        public void processTerminated(ProcessEvent event) {
          System.out.println("\nProcess finished with exit code " + event.getExitCode());
        }
      });
      handler.startNotify();
    }
  }
}
