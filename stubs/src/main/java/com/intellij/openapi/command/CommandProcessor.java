// Stand-in for the host platform's CommandProcessor: runs commands (named user changes) and tells which one is running.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();
  private final ThreadLocal<String> currentName = new ThreadLocal<>();
  private final ThreadLocal<Integer> depth = ThreadLocal.withInitial(() -> 0);

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  void enter(String name, Project project) {
    if (depth.get() == 0) currentName.set(name == null ? "" : name);
    depth.set(depth.get() + 1);
  }

  void exit() {
    depth.set(depth.get() - 1);
    if (depth.get() == 0) currentName.remove();
  }

  /**
   * groupId is ignored here, while the platform uses it to merge commands into one undo step.
   */
  public void executeCommand(Project project, Runnable runnable, String name, Object groupId) {
    enter(name, project);
    try {
      runnable.run();
    }
    finally {
      exit();
    }
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId, Object confirmationPolicy) {
    executeCommand(project, runnable, name, groupId);
  }

  public void executeCommand(Project project, Runnable runnable, String name, Object groupId, Object confirmationPolicy,
                             boolean shouldRecordCommandForActiveDocument) {
    executeCommand(project, runnable, name, groupId);
  }

  /**
   * Always false, even inside runUndoTransparentAction, where the platform gives true.
   */
  public boolean isUndoTransparentActionInProgress() {
    return false;
  }

  public void runUndoTransparentAction(Runnable action) {
    action.run();
  }

  public String getCurrentCommandName() {
    return currentName.get();
  }

  public Object getCurrentCommand() {
    return currentName.get();
  }

  public void setCurrentCommandName(String name) {
    if (depth.get() > 0) currentName.set(name);
  }
}
