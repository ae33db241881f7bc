// Stand-in for the host platform's ProcessEvent: what a process handler tells its listeners.
package com.intellij.execution.process;

import java.util.EventObject;

/**
 * Carries the source handler, plus printed text or an exit code; a field not given is null or 0.
 */
public class ProcessEvent extends EventObject {
  private final String text;
  private final int exitCode;

  public ProcessEvent(ProcessHandler source) {
    this(source, null, 0);
  }

  public ProcessEvent(ProcessHandler source, String text) {
    this(source, text, 0);
  }

  public ProcessEvent(ProcessHandler source, int exitCode) {
    this(source, null, exitCode);
  }

  private ProcessEvent(ProcessHandler source, String text, int exitCode) {
    super(source);
    this.text = text;
    this.exitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() {
    return (ProcessHandler)getSource();
  }

  public String getText() {
    return text;
  }

  public int getExitCode() {
    return exitCode;
  }
}
