// Stand-in for the host platform's Executor: a way of running a configuration (here only "Run").
package com.intellij.execution;

import javax.swing.Icon;

public abstract class Executor {
  public abstract String getId();

  public abstract String getActionName();

  public abstract Icon getIcon();

  public String getToolWindowId() {
    return getId();
  }

  public String getStartActionText() {
    return getActionName();
  }
}
