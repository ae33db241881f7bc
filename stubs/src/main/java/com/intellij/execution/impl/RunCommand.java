// Stand-in for the user's "Run" gesture in the start: "run ID" runs a new configuration of the registered run configuration
// factory (or type) with that id, or the project's configuration of that name, and waits for its end. "run ID CHOICE" first
// picks the entry shown as CHOICE in the choice list of the configuration's settings editor, as a user does in the run dialog.
package com.intellij.execution.impl;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import host.Command;
import host.HostProject;

import java.io.PrintStream;

public final class RunCommand implements Command {
  @Override
  public String name() {
    return "run";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    String id = args.strip();
    if (id.isEmpty()) {
      out.println("usage: run ID [CHOICE] (a run configuration factory or type id, or the name of a run configuration;"
                  + " CHOICE: an entry of the choice list in its settings editor)");
      return;
    }
    RunnerAndConfigurationSettings existing = RunManager.getInstance(project).findConfigurationByName(id);
    int blank = id.indexOf(' ');
    Integer exitCode = existing != null
                       ? ProgramRunnerUtil.executeConfigurationAndWait(existing, DefaultRunExecutor.getRunExecutorInstance())
                       : blank > 0 ? ProgramRunnerUtil.runAndWait(project, id.substring(0, blank), id.substring(blank + 1).strip())
                       : ProgramRunnerUtil.runAndWait(project, id);
    out.println(exitCode == null ? "run: '" + id + "' did not start" : "run: '" + id + "' ended with exit code " + exitCode);
  }

  /** Runs on the start's thread: it waits for the run while the run's work goes on elsewhere. */
  @Override
  public boolean onUiThread() {
    return false;
  }
}
